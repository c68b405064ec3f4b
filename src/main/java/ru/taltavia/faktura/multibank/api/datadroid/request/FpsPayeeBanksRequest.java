/*
 * Posts an account and a phone number to get the payee banks, which FpsPayeeBanks.parse builds
 * from the answer together with the bank id. The bank id is given by the caller rather than taken
 * from BanksHelper. It is kept in a field because parse needs it again.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.FpsPayeeBanks;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The banks of the faster payments system that a transfer from the account to the phone can go to.
 */
public class FpsPayeeBanksRequest extends Request {
	public static final String URL = "json/fpsPayeeBanks";

	private final long bankId;

	public FpsPayeeBanksRequest(long bankId, String accountId, String phoneNumber) {
		super(URL, NetworkConnection.Method.POST);
		this.bankId = bankId;
		appendParameter("bankId", bankId);
		appendParameter("accountId", accountId);
		appendParameter("phoneNumber", phoneNumber);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// The bank id given at construction is passed to the model along with the data, and the
		// result is stored under the endpoint string.
		bundle.putParcelable(URL, FpsPayeeBanks.parse(data, bankId));
		return bundle;
	}

	public static final Parcelable.Creator<FpsPayeeBanksRequest> CREATOR = new Parcelable.Creator<FpsPayeeBanksRequest>() {
		@Override
		public FpsPayeeBanksRequest createFromParcel(Parcel in) {
			return new FpsPayeeBanksRequest(in);
		}

		@Override
		public FpsPayeeBanksRequest[] newArray(int size) {
			return new FpsPayeeBanksRequest[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The bank id is written after the base fields and read back at the same point by the
		// Parcel constructor. The field is final, so that constructor is the only place it can be
		// restored.
		dest.writeLong(bankId);
	}

	private FpsPayeeBanksRequest(Parcel in) {
		super(in);
		bankId = in.readLong();
	}
}
