/*
 * Sends one request over HttpURLConnection. execute chooses where the parameters go by method and
 * content type: in the query for GET and DELETE, a JSON body plus the remaining parameters in the
 * query for JSON requests, and a form body otherwise. It then either returns the open stream,
 * which the caller must release through Result.close, or reads the whole answer as text and
 * disconnects. encode and readAll can also be used on their own.
 */
package ru.taltavia.faktura.network.impl;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.request.Parameter;
import ru.taltavia.faktura.network.request.Request;

/**
 * One HTTP exchange of a request: form parameters (or the JSON text of a JSON request) go out,
 * the answer comes back as text or as a stream.
 */
public final class NetworkConnection {

	public enum Method {
		GET, POST, PUT, DELETE
	}

	/**
	 * An answer: its code, its content type and either its text or its open stream.
	 */
	public static final class Result {
		public final int code;
		public final String contentType;
		public final String body;
		/**
		 * Non-null only for a streamed answer, in which case body is null.
		 */
		public final InputStream stream;
		/**
		 * Kept so close can disconnect. It is null for text answers, whose connection is already
		 * released.
		 */
		private final HttpURLConnection connection;

		Result(int code, String contentType, String body, InputStream stream, HttpURLConnection connection) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
			this.stream = stream;
			this.connection = connection;
		}

		public boolean isJson() {
			// A substring test, so "application/json; charset=UTF-8" also counts as JSON.
			return contentType != null && contentType.contains("json");
		}

		/**
		 * Only streamed answers need this. On a text answer it does nothing.
		 */
		public void close() {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private NetworkConnection() {
	}

	/**
	 * Sends the request. With asStream the body is left open in Result.stream (unless the server
	 * answered with JSON text, which is then read into Result.body).
	 */
	public static Result execute(Request request, boolean asStream) throws IOException {
		final Method method = request.getMethod();
		final List<Parameter> params = request.getParametersToSend();
		String address = request.getFullUrl();
		String body = null;
		String contentType = null;
		if (method == Method.GET || method == Method.DELETE) {
			String query = encode(params);
			if (!query.isEmpty()) {
				// Joins with "&" when the address already carries a query.
				address = address + (address.contains("?") ? "&" : "?") + query;
			}
		} else if (request.isContentTypeJson()) {
			// the JSON requests send their own text; the default parameters ride in the query
			body = request.parametersToString();
			contentType = Constants.CONTENT_TYPE_JSON;
			// The sublist skips as many entries as getParameters() holds and sends the rest in the
			// query, so it relies on the request's own parameters coming first. For example, with
			// 3 own parameters out of 5, entries 3 and 4 go into the query.
			String query = encode(params.subList(request.getParameters().size(), params.size()));
			if (!query.isEmpty()) {
				address = address + (address.contains("?") ? "&" : "?") + query;
			}
		} else {
			// A form request sends all its parameters in the body and none in the query.
			body = encode(params);
			contentType = Constants.CONTENT_TYPE_FORM;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(Constants.CONNECT_TIMEOUT);
		connection.setReadTimeout(Constants.READ_TIMEOUT);
		connection.setRequestMethod(method.name());
		connection.setRequestProperty("Accept-Language", request.getLocale());
		connection.setUseCaches(false);
		if (body != null) {
			// The bytes are built first so their count can fix the Content-Length, which lets the
			// body stream without being buffered.
			byte[] bytes = body.getBytes(Constants.UTF_8);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				// Closed in finally, so a failed write still releases the output stream.
				out.close();
			}
		}
		// Sends the request, if it has not gone yet, and waits for the status line.
		int code = connection.getResponseCode();
		// For codes of 400 and above the body is on the error stream, which may be null when there
		// is none. The null case is handled below.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String answerType = connection.getContentType();
		// Only successful non-JSON answers are streamed. Error answers and JSON answers are read
		// into body even when a stream was asked for.
		if (asStream && code < 400 && (answerType == null || !answerType.contains("json"))) {
			return new Result(code, answerType, null, in, connection);
		}
		String text = in == null ? null : readAll(in);
		// The connection is released before returning, so the text Result holds no connection.
		connection.disconnect();
		return new Result(code, answerType, text, null, null);
	}

	public static String encode(List<Parameter> params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (Parameter parameter : params) {
			// A parameter with no name or a null value is skipped. An empty value is still sent,
			// as "name=".
			if (TextUtils.isEmpty(parameter.getName()) || parameter.getValue() == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			// URLEncoder uses form encoding, so a space becomes "+", not "%20".
			builder.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
		}
		return builder.toString();
	}

	public static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Reads 8 KB chunks until the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Always decodes as UTF-8, whatever charset the server declared.
			return new String(out.toByteArray(), Constants.UTF_8);
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
