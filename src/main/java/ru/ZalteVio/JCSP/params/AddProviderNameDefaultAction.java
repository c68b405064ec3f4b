/*
 * Reads the boolean preference add_provider_name_class_default through JCPPref scoped to
 * DefaultCSPProvider, as a privileged action, defaulting to false.
 */
package ru.ZalteVio.JCSP.params;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.pref.JCPPref;

final class AddProviderNameDefaultAction implements PrivilegedAction {
	@Override
	public Object run() {
		return new JCPPref(DefaultCSPProvider.class).getBoolean("add_provider_name_class_default",
				false);
	}
}
