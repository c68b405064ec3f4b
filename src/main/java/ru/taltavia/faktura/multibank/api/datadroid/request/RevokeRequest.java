/*
 * Revokes an operation or document on the server and then tells the rest of the app that the
 * operation lists are out of date. The notice goes through LocalBroadcastManager with the
 * PfmTapeRequest.UPDATE_OPERATIONS action, so only receivers in this process registered for that
 * action hear it. parse returns an empty Bundle.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;

import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.RevokeType;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Revokes an operation or a document with the reason the client gave.
 */
public class RevokeRequest extends Request {
	public static final String URL = "json/revoke";

	public RevokeRequest(long id, String reason, RevokeType type) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", id);
		appendParameter("reason", reason);
		// As in RevokeFormRequest, a null type fails here with NullPointerException, and the enum
		// name is what the server receives.
		appendParameter("type", type.name());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// Must stay before the broadcast. On an error answer it throws, so the lists are told to
		// reload only after a revoke the server accepted.
		ErrorHandler.processErrors(output);
		// a revoked payment changes the history (its state, the money back): the shown lists ask again
		LocalBroadcastManager.getInstance(FakturaApp.getAppContext()).sendBroadcast(new Intent(PfmTapeRequest.UPDATE_OPERATIONS));
		Bundle bundle = new Bundle();
		return bundle;
	}

	public static final Parcelable.Creator<RevokeRequest> CREATOR = new Parcelable.Creator<RevokeRequest>() {
		@Override
		public RevokeRequest createFromParcel(Parcel in) {
			return new RevokeRequest(in);
		}

		@Override
		public RevokeRequest[] newArray(int size) {
			return new RevokeRequest[size];
		}
	};

	private RevokeRequest(Parcel in) {
		super(in);
	}
}
