/*
 * Privileged action that creates a License through LicenseFactory, runs checkHashOnly on it, and
 * lets any exception propagate.
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedExceptionAction;

final class LicenseHashCheck implements PrivilegedExceptionAction {

	public Object run() throws Exception {
		LicenseFactory.createLicense(License.class).checkHashOnly();
		return null;
	}

}
