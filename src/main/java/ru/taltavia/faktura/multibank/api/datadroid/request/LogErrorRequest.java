/*
 * Sends the server a text describing an error the app met, as a POST to "json/logError" carrying
 * the app instance id and that text. getDecryptPushErrorStack builds the text from a
 * DataException. parse only runs the answer through ErrorHandler and hands back an empty Bundle.
 * The Parcel constructor and CREATOR let the request be rebuilt after it has travelled as a
 * Parcelable.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Sends the server an error the app met (a push it could not decrypt), with its stack.
 */
public class LogErrorRequest extends Request {

	public static final String URL = "json/logError";

	public LogErrorRequest(String errorStack) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("instanceId", Session.getInstanceId());
		appendParameter("error", errorStack);
	}

	/**
	 * The stack of the cause is logged when there is one, otherwise the stack of e itself. The
	 * fixed prefix marks the text as a push decryption failure whichever exception is used.
	 */
	public static String getDecryptPushErrorStack(DataException e) {
		return "push decrypt error: " + Log.getStackTraceString(e.getCause() == null ? e : e.getCause());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Only failures matter here: any object in a successful answer is dropped, and callers get
		// an empty Bundle.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<LogErrorRequest> CREATOR = new Parcelable.Creator<LogErrorRequest>() {
		@Override
		public LogErrorRequest createFromParcel(Parcel in) {
			return new LogErrorRequest(in);
		}

		@Override
		public LogErrorRequest[] newArray(int size) {
			return new LogErrorRequest[size];
		}
	};

	private LogErrorRequest(Parcel in) {
		super(in);
	}
}
