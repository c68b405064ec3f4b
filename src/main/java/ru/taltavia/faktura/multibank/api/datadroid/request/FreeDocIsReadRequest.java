/*
 * Sends a POST to json/freeDocIsRead with the document id, the online offer id and the selected
 * bank's id, to mark that item as read. parse only lets ErrorHandler check the answer and then
 * returns an empty Bundle, so a caller learns of success only by the lack of an exception. CREATOR
 * rebuilds the request from a Parcel through the private constructor, which hands the parcel to
 * Request.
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
 * Tells the bank that the client has read a document (or an online offer).
 */
public class FreeDocIsReadRequest extends Request {

	public static final String URL = "json/freeDocIsRead";

	public FreeDocIsReadRequest(long docId, String onlineOfferId) {
		super(URL, NetworkConnection.Method.POST);
		// Both ids are always appended, whichever of the two the caller means.
		appendParameter("docId", docId);
		appendParameter("onlineOfferId", onlineOfferId);
		// The bank id is read here, at construction, so a request built before the selected bank
		// changes still carries the earlier bank's id.
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	public static final Parcelable.Creator<FreeDocIsReadRequest> CREATOR = new Parcelable.Creator<FreeDocIsReadRequest>() {
		@Override
		public FreeDocIsReadRequest createFromParcel(Parcel in) {
			return new FreeDocIsReadRequest(in);
		}

		@Override
		public FreeDocIsReadRequest[] newArray(int size) {
			return new FreeDocIsReadRequest[size];
		}
	};

	private FreeDocIsReadRequest(Parcel in) {
		super(in);
	}
}
