/*
 * Reads the integer preference RSAProvType_class_default through JCPPref scoped to
 * DefaultCSPProvider, as a privileged action, defaulting to 24.
 */
package ru.ZalteVio.JCSP.params;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.pref.JCPPref;

final class RSAProvTypeDefaultAction implements PrivilegedAction {
	@Override
	public Object run() {
		return new JCPPref(DefaultCSPProvider.class).getInt("RSAProvType_class_default", 24);
	}
}
