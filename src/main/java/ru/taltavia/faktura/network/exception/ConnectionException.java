/*
 * Carries a string-resource id, whose message is resolved at construction from the application
 * context.
 */
package ru.taltavia.faktura.network.exception;

import android.content.Context;

import ru.taltavia.faktura.utils.CoreApp;

/**
 * The server could not be reached or the exchange broke off; the message is a string resource.
 */
public class ConnectionException extends Exception {

	/**
	 * Kept so callers can resolve the message themselves in their own context.
	 */
	private final int resId;

	public ConnectionException(int resId, Throwable cause) {
		super(text(resId), cause);
		this.resId = resId;
	}

	private static String text(int resId) {
		Context context = CoreApp.getAppContext();
		// Without an application context the message is null, but the resource id is still kept.
		return context == null ? null : context.getString(resId);
	}

	public int getResId() {
		return resId;
	}
}
