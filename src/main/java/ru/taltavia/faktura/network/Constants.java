/*
 * Holds the charset, content types and timeouts that NetworkConnection uses for every exchange.
 */
package ru.taltavia.faktura.network;

import java.nio.charset.Charset;

/**
 * Constants of the network layer.
 */
public final class Constants {

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects: 30 s to connect and 60 s of
	 * silence between reads.
	 */
	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 60000;

	private Constants() {
	}
}
