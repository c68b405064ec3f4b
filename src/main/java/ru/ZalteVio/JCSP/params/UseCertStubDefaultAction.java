/*
 * Reads the boolean preference use_cert_stub_class_default through JCPPref scoped to
 * DefaultCSPProvider, as a privileged action, defaulting to false.
 */
package ru.ZalteVio.JCSP.params;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.pref.JCPPref;

final class UseCertStubDefaultAction implements PrivilegedAction {
	@Override
	public Object run() {
		return new JCPPref(DefaultCSPProvider.class).getBoolean("use_cert_stub_class_default",
				false);
	}
}
