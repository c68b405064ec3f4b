/*
 * Loads the personal finance manager categories for the selected bank and stores them in
 * PfmCategoriesHelper instead of returning them. checkNeedRequest is the guard callers use: it
 * sends the request through the given RequestManager only while the stored list is empty. parse
 * replaces the stored list with the parsed categories, so the data reaches the rest of the app
 * only through PfmCategoriesHelper.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.datamanager.PfmCategoriesHelper;
import ru.taltavia.faktura.multibank.model.ModelLists;
import ru.taltavia.faktura.multibank.model.PfmCategory;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The spending categories of the personal finance manager, kept by PfmCategoriesHelper.
 */
public class GetPFMCategoriesRequest extends Request {

	public static final String URL = "json/getPfmCategories";

	public GetPFMCategoriesRequest() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	/**
	 * Loads the categories when none are kept.
	 */
	public static void checkNeedRequest(RequestManager manager) {
		// Emptiness is the only test. If a load leaves the list empty, every later call sends the
		// request again, and two calls made before the first answer both send it.
		if (PfmCategoriesHelper.getCategories().isEmpty()) {
			manager.execute(new GetPFMCategoriesRequest());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		// The stored list is replaced, not merged. A null answer passes a null array to
		// ModelLists.list, and each element goes through PfmCategory::parse.
		PfmCategoriesHelper.setCategories(ModelLists.list(object == null ? null : object.optJSONArray("categories"), PfmCategory::parse));
		// Callers get an empty Bundle and must read the categories from PfmCategoriesHelper.
		return new Bundle();
	}

	public static final Parcelable.Creator<GetPFMCategoriesRequest> CREATOR = new Parcelable.Creator<GetPFMCategoriesRequest>() {
		@Override
		public GetPFMCategoriesRequest createFromParcel(Parcel in) {
			return new GetPFMCategoriesRequest(in);
		}

		@Override
		public GetPFMCategoriesRequest[] newArray(int size) {
			return new GetPFMCategoriesRequest[size];
		}
	};

	private GetPFMCategoriesRequest(Parcel in) {
		super(in);
	}
}
