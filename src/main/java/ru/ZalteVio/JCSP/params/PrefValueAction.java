/*
 * Privileged action that reads any named preference through JCPPref scoped to DefaultCSPProvider,
 * passing the caller's int default after converting it with DefaultCSPProvider.toPrefValue.
 */
package ru.ZalteVio.JCSP.params;

import java.security.PrivilegedAction;

import ru.ZalteVio.JCP.pref.JCPPref;

final class PrefValueAction implements PrivilegedAction {
	final String prefName;
	final int defaultValue;

	PrefValueAction(String prefName, int defaultValue) {
		this.prefName = prefName;
		this.defaultValue = defaultValue;
	}

	@Override
	public Object run() {
		return new JCPPref(DefaultCSPProvider.class).get(prefName,
				DefaultCSPProvider.toPrefValue(defaultValue));
	}
}
