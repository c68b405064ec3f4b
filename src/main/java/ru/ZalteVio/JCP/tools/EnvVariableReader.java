/*
 * Privileged action that returns the named environment variable, or null when it is unset or
 * reading it throws anything.
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedAction;

final class EnvVariableReader implements PrivilegedAction {

	final String variableName;

	EnvVariableReader(String variableName) {
		this.variableName = variableName;
	}

	public Object run() {
		String mName = null;

		try {
			mName =
				System.getenv(
					variableName);
		} catch (Throwable exc) {
			// Ignore
		}

		return mName;
	}
}
