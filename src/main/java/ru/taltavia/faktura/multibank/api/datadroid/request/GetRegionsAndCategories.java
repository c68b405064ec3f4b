/*
 * Downloads the selected bank's payment catalogue and writes it to the services database through
 * ServicesDbHelper, returning an empty Bundle. A static volatile flag records a successful save.
 * checkNeedRequest reads the flag to skip the request, and isUpdated exposes it. The flag is
 * shared by the whole process and nothing in this class resets it, so once it is set
 * checkNeedRequest sends nothing more.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.api.db.ServicesDbHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The catalogue of payments of the selected bank (its payment categories and the services on the payments page), kept in the services database.
 */
public class GetRegionsAndCategories extends Request {

	public static final String URL = "json/getRegionsAndCategories";

	public GetRegionsAndCategories() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	/**
	 * The flag is volatile so that a write from the thread running parse is seen by threads
	 * calling checkNeedRequest or isUpdated. It starts false and only ever becomes true.
	 */
	private static volatile boolean updated;

	/**
	 * The catalogue was loaded since the app started.
	 */
	public static boolean isUpdated() {
		return updated;
	}

	/**
	 * Loads the catalogue unless it is loaded already.
	 */
	public static void checkNeedRequest(RequestManager manager) {
		// Calls made before the first answer all see false, so each of them sends its own request.
		if (!updated) {
			manager.execute(new GetRegionsAndCategories());
		}
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		if (object != null) {
			// categories is saved as text and servicesOnMain as a JSON array, which optJSONArray
			// leaves null when the field is missing or not an array.
			ServicesDbHelper.save(JsonParser.getNullableString(object, "categories"), object.optJSONArray("servicesOnMain"));
			// The flag is set only after save returns, so if save throws, it stays false and the
			// next check retries.
			updated = true;
		}
		return new Bundle();
	}

	public static final Parcelable.Creator<GetRegionsAndCategories> CREATOR = new Parcelable.Creator<GetRegionsAndCategories>() {
		@Override
		public GetRegionsAndCategories createFromParcel(Parcel in) {
			return new GetRegionsAndCategories(in);
		}

		@Override
		public GetRegionsAndCategories[] newArray(int size) {
			return new GetRegionsAndCategories[size];
		}
	};

	private GetRegionsAndCategories(Parcel in) {
		super(in);
	}
}
