/*
 * A RequestListener whose callbacks all do nothing, so a subclass overrides only the ones it
 * needs. It takes its context from FakturaApp and reports type 0.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Ignores the outcome; subclasses take what they need.
 */
public class EmptyRequestListener implements RequestListener {

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	}

	@Override
	public void onRequestConnectionError(Request request, String message) {
	}

	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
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
		// The same type as NotVisibleRequestListener and FragmentNotVisibleRequestListener return,
		// and unlike the 1 and 2 of the over-content and part-of-content listeners.
		return 0;
	}
}
