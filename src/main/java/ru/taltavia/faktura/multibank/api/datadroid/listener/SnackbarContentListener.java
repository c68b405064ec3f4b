/*
 * Extends NotVisibleRequestListener so that each kind of error shows a long toast instead of
 * reaching onError, while results still go to setBundle. A custom error without its own message
 * takes its text from ErrorHandler by the exception's error code. getActivity lets subclasses
 * reach the screen now shown.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.Context;
import android.widget.Toast;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * A request started from a dialog that is already closed: errors are shown as a short message.
 */
public abstract class SnackbarContentListener extends NotVisibleRequestListener {

	@Override
	public void onRequestConnectionError(Request request, String message) {
		show(message);
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		Context context = getContext();
		String message = e.getMessage();
		// An empty message counts as missing, so "" also falls back to the text for the error
		// code.
		if (message == null || message.isEmpty()) {
			message = ErrorHandler.getTextError(context, e.getErrorCode(), null);
		}
		show(message);
	}

	/**
	 * The activity on screen now (the dialog that started the request may be gone); null when none.
	 */
	public BaseActivity getActivity() {
		return FakturaApp.getInstance().getCurrentBaseActivity();
	}

	private void show(String message) {
		Context context = getContext();
		// A null message, such as a connection error without text, shows nothing.
		if (context != null && message != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
