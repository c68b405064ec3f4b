/*
 * Base for requests with no screen attached. It folds the RequestListener callbacks into two:
 * setBundle gets the result, and onError gets either kind of error, without the message or
 * exception. Progress is ignored, the context comes from FakturaApp, and the type is 0.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * A request without a screen: the result goes to setBundle, any error to onError.
 */
public abstract class NotVisibleRequestListener implements RequestListener {

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// No null check is made, so setBundle gets resultData exactly as delivered.
		setBundle(resultData);
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
		onError(request);
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		onError(request);
	}

	@Override
	public void onProgress(double percent) {
	}

	@Override
	public Context getContext() {
		return FakturaApp.getContext();
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Empty by default, so errors are dropped unless a subclass overrides this method.
	 */
	public void onError(Request request) {
	}

	public abstract void setBundle(Bundle bundle);
}
