package ru.taltavia.faktura.multibank.datamanager;

/**
 * The client has no account or card to pay from for this payment.
 */
public class NoPayAccountsException extends Exception {

	public NoPayAccountsException(String message) {
		super(message);
	}
}
