/*
 * Privileged action that puts the install date string into the node returned by
 * license.getSpecialNode(), under the key from getInstDatePrefName(), and returns null.
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedAction;

class InstallDateStore implements PrivilegedAction {

	final AbstractLicense license;
	final String installDate;

	InstallDateStore(AbstractLicense license, String installDate) {
		this.license = license;
		this.installDate = installDate;
	}

	public Object run() {
		license.getSpecialNode().put(
			license.getInstDatePrefName(),
			installDate);
		return null;
	}

}
