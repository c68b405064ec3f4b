/*
 * Loads the revoke form for one operation or document: the id and the RevokeType name go to the
 * server with the selected bank. parse lets ErrorHandler throw on an error answer and copies three
 * answer values into the Bundle. RevokeRequest sends the same id and type name for the revoke
 * itself.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.RevokeType;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The form for revoking an operation or a document: its text and whether a reason is asked.
 */
public class RevokeFormRequest extends Request {
	public static final String URL = "json/revokeForm";

	public RevokeFormRequest(long id, RevokeType type) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", id);
		// type must not be null, since name() is called on it here; a null type fails when the
		// request is built. The server gets the enum constant's name, so renaming a constant
		// changes what is sent.
		appendParameter("type", type.name());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// With a null answer the Bundle stays empty; getBoolean on it then yields false and
		// getString yields null.
		if (data != null) {
			bundle.putString("topInfoBlock", JsonParser.getNullableString(data, "topInfoBlock"));
			bundle.putBoolean("reasonRequired", JsonParser.getBoolean(data, "reasonRequired"));
			bundle.putBoolean("showReason", JsonParser.getBoolean(data, "showReason"));
		}
		return bundle;
	}

	public static final Parcelable.Creator<RevokeFormRequest> CREATOR = new Parcelable.Creator<RevokeFormRequest>() {
		@Override
		public RevokeFormRequest createFromParcel(Parcel in) {
			return new RevokeFormRequest(in);
		}

		@Override
		public RevokeFormRequest[] newArray(int size) {
			return new RevokeFormRequest[size];
		}
	};

	private RevokeFormRequest(Parcel in) {
		super(in);
	}
}
