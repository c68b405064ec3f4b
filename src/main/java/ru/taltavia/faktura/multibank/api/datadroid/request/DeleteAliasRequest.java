/*
 * Posts the phone number with the selected bank to remove it, and answers with an empty bundle
 * once the reply has passed the error checks. Parameters go in the order phoneNumber then bankId,
 * the reverse of most requests here.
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
 * Removes the phone number by which the client receives transfers.
 */
public class DeleteAliasRequest extends Request {

	public static final String URL = "json/deleteAlias";

	public DeleteAliasRequest(String phoneNumber) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("phoneNumber", phoneNumber);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The parsed object is dropped, so the caller gets no data back, only the empty bundle.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<DeleteAliasRequest> CREATOR = new Parcelable.Creator<DeleteAliasRequest>() {
		@Override
		public DeleteAliasRequest createFromParcel(Parcel in) {
			return new DeleteAliasRequest(in);
		}

		@Override
		public DeleteAliasRequest[] newArray(int size) {
			return new DeleteAliasRequest[size];
		}
	};

	private DeleteAliasRequest(Parcel in) {
		super(in);
	}
}
