/*
 * Sends a phone auto-payment action for the selected bank and only checks the answer for errors.
 * The only way to build one is the delete factory, which fixes the action to DELETE. parse drops
 * the answer body and returns an empty Bundle, so callers learn only whether it succeeded or which
 * error was thrown.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Changes an auto payment of a phone; the screen asks for the list again after it.
 */
public class PhoneAutoPayRequest extends Request {
	public static final String URL = "json/phoneAutoPay";
	public static final String DELETE = "DELETE";

	/**
	 * Private so that callers go through a factory that picks the action. The bank id is read from
	 * BanksHelper when the request is built, not when it is sent.
	 */
	private PhoneAutoPayRequest(String action, long id) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("action", action);
		appendParameter("id", id);
	}

	public static PhoneAutoPayRequest delete(long id) {
		return new PhoneAutoPayRequest(DELETE, id);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Its result is discarded; the call is made for the exception it throws on an error
		// answer.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<PhoneAutoPayRequest> CREATOR = new Parcelable.Creator<PhoneAutoPayRequest>() {
		@Override
		public PhoneAutoPayRequest createFromParcel(Parcel in) {
			return new PhoneAutoPayRequest(in);
		}

		@Override
		public PhoneAutoPayRequest[] newArray(int size) {
			return new PhoneAutoPayRequest[size];
		}
	};

	private PhoneAutoPayRequest(Parcel in) {
		super(in);
	}
}
