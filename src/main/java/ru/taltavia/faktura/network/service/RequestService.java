/*
 * Runs one Request synchronously on the caller's thread: an optional preprocess shortcut, then the
 * network call, then parsing the text or stream answer into a Bundle. Every failure ends as a
 * ConnectionException or DataException that carries a string resource. The session's last-update
 * time is refreshed only after a successful parse, and the result is always closed once it has
 * been obtained.
 */
package ru.taltavia.faktura.network.service;

import android.os.Bundle;

import org.json.JSONException;

import java.io.IOException;

import ru.taltavia.faktura.R;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Carries out one request on the calling thread: preprocess, the HTTP exchange and the parse.
 */
public final class RequestService {

	private static final String TAG = "RequestService";

	private RequestService() {
	}

	/**
	 * Runs the request and returns the Bundle made by its parse (an empty Bundle when parse gives
	 * none).
	 */
	public static Bundle syncCall(Request request) throws ConnectionException, DataException, CustomRequestException {
		// Only requests marked ACTION_PREPROCESS are preprocessed; a non-null result skips the
		// network and also skips the session time update.
		if (request.hasAction(Request.ACTION_PREPROCESS)) {
			Bundle preprocessed = request.preprocess();
			if (preprocessed != null) {
				return preprocessed;
			}
		}
		NetworkConnection.Result result;
		try {
			result = NetworkConnection.execute(request, request.isBinaryContent());
		} catch (IOException e) {
			// Any I/O failure becomes a connection error with the generic message; there is no
			// result to close yet.
			FakturaLog.e(TAG, "connection error " + request.getUrl(), e);
			throw new ConnectionException(R.string.core_error_connection, e);
		}
		try {
			// An HTTP error that has a body still goes on to parsing, so the request can read the
			// server's error text; for example 500 with an empty body fails here, but 400 with
			// JSON is parsed.
			if (result.code >= 400 && (result.body == null || result.body.isEmpty())) {
				throw new ConnectionException(R.string.core_error_connection,
						new IOException("HTTP " + result.code + " for " + request.getUrl()));
			}
			Bundle bundle = new Bundle();
			// A stream means the binary path: parseIs decides whether it succeeded and fills
			// bundle itself.
			if (result.stream != null) {
				if (!request.parseIs(result.stream, bundle)) {
					throw new DataException(R.string.core_error_data);
				}
			} else {
				if (result.body == null || result.body.isEmpty()) {
					throw new DataException(R.string.core_error_no_data);
				}
				Bundle parsed = request.parse(result.body);
				// A null from parse keeps the empty bundle, so this method never returns null.
				if (parsed != null) {
					bundle = parsed;
				}
			}
			AbstractSession.updateLastUpdateSessionTime();
			return bundle;
		} catch (JSONException e) {
			FakturaLog.e(TAG, "wrong answer to " + request.getUrl(), e);
			throw new DataException(R.string.core_error_data, e);
		} catch (RuntimeException e) {
			// Runtime exceptions thrown by parsers are reported as data errors instead of escaping
			// to the caller.
			FakturaLog.e(TAG, "parse error " + request.getUrl(), e);
			throw new DataException(R.string.core_error_data, e);
		} finally {
			// Runs on every path once execute has returned, including when a DataException is
			// thrown above.
			result.close();
		}
	}
}
