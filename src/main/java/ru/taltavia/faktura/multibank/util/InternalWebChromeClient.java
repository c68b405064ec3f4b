/*
 * Sends each web page console message to the app log with its source and line; returning true
 * marks it as handled by this client.
 */
package ru.taltavia.faktura.multibank.util;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import ru.taltavia.faktura.utils.FakturaLog;

/**
 * The chrome client of the app's own web pages: their console goes to the app's log.
 */
public class InternalWebChromeClient extends WebChromeClient {

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		FakturaLog.d("FakturaWebView", consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
		return true;
	}
}
