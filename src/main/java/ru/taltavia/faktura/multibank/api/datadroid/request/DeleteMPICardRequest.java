/*
 * Posts a card id with the selected bank and, after the error checks, returns that same id under
 * URL so the caller can tell which card was removed.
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
 * Removes a card of another bank the client had added; the answer carries its id under "json/deleteMPICard" (the cache drops it).
 */
public class DeleteMPICardRequest extends Request {

	public static final String URL = "json/deleteMPICard";

	public DeleteMPICardRequest(long cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("cardId", cardId);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		Bundle data = new Bundle();
		// The id is not taken from the answer but read back from the request's own parameters, so
		// the long appended in the constructor is parsed back: 42 sent gives 42 in the bundle.
		// Long.parseLong throws if the stored value is not a number.
		data.putLong(URL, Long.parseLong(getParameterValue("cardId")));
		return data;
	}

	public static final Parcelable.Creator<DeleteMPICardRequest> CREATOR = new Parcelable.Creator<DeleteMPICardRequest>() {
		@Override
		public DeleteMPICardRequest createFromParcel(Parcel in) {
			return new DeleteMPICardRequest(in);
		}

		@Override
		public DeleteMPICardRequest[] newArray(int size) {
			return new DeleteMPICardRequest[size];
		}
	};

	private DeleteMPICardRequest(Parcel in) {
		super(in);
	}
}
