/*
 * Callback contract through which a running request reports its result, a connection failure, a
 * request-specific error or progress; getContext and getType let the caller choose how results and
 * errors are shown.
 */
package ru.taltavia.faktura.network.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Receives the outcome of a request on the main thread.
 */
public interface RequestListener {

	void onRequestFinished(Request request, Bundle resultData);

	void onRequestConnectionError(Request request, String message);

	void onRequestCustomError(Request request, CustomRequestException e);

	void onProgress(double percent);

	Context getContext();

	/**
	 * 1 - the progress view is removed on success, 2 - connection errors are shown inline.
	 */
	int getType();
}
