/*
 * Carries the server's result code, its message and an optional Bundle of details. The details are
 * attached after construction through a chained setter.
 */
package ru.taltavia.faktura.network.exception;

import android.os.Bundle;

/**
 * The server answered with a result code other than 0; the code, the server's message and the
 * details read from the answer's "object" travel to the listener.
 */
public class CustomRequestException extends Exception {

	private final int errorCode;
	/**
	 * Not final because it is attached after construction. It stays null until setDetails is
	 * called.
	 */
	private Bundle details;

	public CustomRequestException(int errorCode) {
		// The exception then has a null message.
		this(errorCode, null);
	}

	public CustomRequestException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Bundle getDetails() {
		return details;
	}

	public CustomRequestException setDetails(Bundle details) {
		this.details = details;
		// Returns this, so the details can be attached inside a throw expression.
		return this;
	}
}
