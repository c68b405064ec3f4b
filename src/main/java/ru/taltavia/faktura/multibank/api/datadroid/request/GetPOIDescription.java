/*
 * Fetches the description of one map point by id and returns the parsed PoiDescription in a
 * Bundle. The constructor adds the bankId current at build time, the id and the discount flag that
 * chooses whose description is asked for. parse hands the processed answer to
 * PoiDescription.parse. CREATOR with the private constructor rebuilds the request from a Parcel.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.PoiDescription;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The description of a point on the map, with its phones and sites.
 */
public class GetPOIDescription extends Request {
	public static final String URL = "json/getPOIDescription";

	public GetPOIDescription(long id, boolean discount) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("id", id);
		// A partner's discount point is described by the partner, the others by the bank.
		appendParameter("discount", discount);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The answer may be null, and it is passed to PoiDescription.parse as is.
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		// saved_bundle_data is a generic key that the loyalty info and cabinet requests also fill
		// with a string, so a reader must know which request it started.
		bundle.putParcelable("saved_bundle_data", PoiDescription.parse(data));
		return bundle;
	}

	public static final Parcelable.Creator<GetPOIDescription> CREATOR = new Parcelable.Creator<GetPOIDescription>() {
		@Override
		public GetPOIDescription createFromParcel(Parcel in) {
			return new GetPOIDescription(in);
		}

		@Override
		public GetPOIDescription[] newArray(int size) {
			return new GetPOIDescription[size];
		}
	};

	private GetPOIDescription(Parcel in) {
		super(in);
	}
}
