/*
 * Reads the integer preference NameType_class_default through JCPPref scoped to
 * DefaultCSPProvider, as a privileged action, defaulting to 0.
 */
package ru.ZalteVio.JCSP.params;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.pref.JCPPref;

final class NameTypeClassDefaultAction implements PrivilegedAction {
	@Override
	public Object run() {
		return new JCPPref(DefaultCSPProvider.class).getInt("NameType_class_default", 0);
	}
}
