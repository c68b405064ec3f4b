/*
 * Privileged action whose run returns the result of LocalMutex.getDefault().
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedAction;

final class DefaultMutexAction implements PrivilegedAction {

	DefaultMutexAction() {
	}

	public Object run() {
		return LocalMutex.getDefault();
	}
}
