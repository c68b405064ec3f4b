/*
 * Renames one of the client's products in the selected bank with a POST of the product id and the
 * new name. parse only runs the answer through ErrorHandler.processErrors and returns an empty
 * Bundle, so the caller learns of success only by parse completing.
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
 * Gives a product the client's own name.
 */
public class ChangeProductNameRequest extends Request {

	public static final String URL = "json/changeProductName";

	public ChangeProductNameRequest(String productId, String name) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("productId", productId);
		appendParameter("name", name);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The returned object is ignored; the call matters only for any exception it raises.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	/**
	 * Parcelable CREATOR; rebuilds the request through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<ChangeProductNameRequest> CREATOR = new Parcelable.Creator<ChangeProductNameRequest>() {
		@Override
		public ChangeProductNameRequest createFromParcel(Parcel in) {
			return new ChangeProductNameRequest(in);
		}

		@Override
		public ChangeProductNameRequest[] newArray(int size) {
			return new ChangeProductNameRequest[size];
		}
	};

	private ChangeProductNameRequest(Parcel in) {
		super(in);
	}
}
