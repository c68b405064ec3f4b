/*
 * Like ConnectionException, carries a string-resource id and resolves the message at construction
 * from the application context.
 */
package ru.taltavia.faktura.network.exception;

import android.content.Context;

import ru.taltavia.faktura.utils.CoreApp;

/**
 * The data of a request or of its answer could not be prepared or read; the message is a string
 * resource.
 */
public class DataException extends Exception {

	private final int resId;

	public DataException(int resId) {
		// No cause is recorded.
		this(resId, null);
	}

	public DataException(int resId, Throwable cause) {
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
