package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Hides a product from the main page or shows it again.
 */
public class ProductVisibilityRequest extends Request {
	public static final String URL = "json/productVisibility";

	public ProductVisibilityRequest(String productId, boolean hidden) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("productId", productId);
		// The product is hidden when it is shown now, and shown when it is hidden.
		appendParameter("hidden", !hidden);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		bundle.putString("pr_id", getParameterValue("productId"));
		bundle.putString("parent_pr_id", data == null ? null : JsonParser.getNullableString(data, "parentProductId"));
		boolean hidden = Boolean.parseBoolean(getParameterValue("hidden"));
		bundle.putBoolean("saved_bundle_data", data == null ? hidden : JsonParser.getBoolean(data, "hidden", hidden));
		return bundle;
	}

	public static final Parcelable.Creator<ProductVisibilityRequest> CREATOR = new Parcelable.Creator<ProductVisibilityRequest>() {
		@Override
		public ProductVisibilityRequest createFromParcel(Parcel in) {
			return new ProductVisibilityRequest(in);
		}

		@Override
		public ProductVisibilityRequest[] newArray(int size) {
			return new ProductVisibilityRequest[size];
		}
	};

	private ProductVisibilityRequest(Parcel in) {
		super(in);
	}
}
