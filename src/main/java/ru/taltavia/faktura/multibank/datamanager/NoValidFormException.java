package ru.taltavia.faktura.multibank.datamanager;

/**
 * The form the server gave cannot be shown.
 */
public class NoValidFormException extends Exception {

	public NoValidFormException(String message) {
		super(message);
	}
}
