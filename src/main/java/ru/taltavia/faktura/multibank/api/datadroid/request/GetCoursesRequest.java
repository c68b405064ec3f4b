/*
 * Fetches exchange rates for the bank with the given BIC from json/getCourses; the cb and sale
 * flags are sent to the server and also steer the parsing. parse reads the flags back from the
 * request's own parameters with getParameterValue and passes them to CurrencyRate.parse for each
 * entry of "rates". The bundle carries the rates list and an InfoBlock that may be null.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.model.CurrencyRate;
import ru.taltavia.faktura.multibank.model.InfoBlock;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The exchange rates of a bank (by its BIC): the Central Bank's ones (cb) or the bank's own buy and sell rates.
 */
public class GetCoursesRequest extends Request {

	public static final String URL = "json/getCourses";

	public GetCoursesRequest(String bic, boolean cb, boolean sale) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bic", bic);
		appendParameter("cb", cb);
		appendParameter("sale", sale);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		// The flags come back as text from the stored parameters instead of from fields;
		// Boolean.parseBoolean gives true only for "true", ignoring case, and false for null or
		// anything else.
		boolean cb = Boolean.parseBoolean(getParameterValue("cb"));
		boolean sale = Boolean.parseBoolean(getParameterValue("sale"));
		ArrayList<CurrencyRate> rates = new ArrayList<>();
		JSONArray array = object == null ? null : object.optJSONArray("rates");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Non-object entries are skipped, and every object entry adds a rate, because the
			// result of CurrencyRate.parse is added without a null check.
			if (item != null) {
				rates.add(CurrencyRate.parse(item, cb, sale));
			}
		}
		Bundle data = new Bundle();
		data.putParcelableArrayList("com.ftc.faktura.extra.CurrencyRateResponse", rates);
		// The infoBlock key is always put and holds null when the answer is absent; otherwise
		// InfoBlock.parse receives the "infoBlock" object, which may itself be null.
		data.putParcelable("infoBlock", object == null ? null : InfoBlock.parse(object.optJSONObject("infoBlock")));
		return data;
	}

	public static final Parcelable.Creator<GetCoursesRequest> CREATOR = new Parcelable.Creator<GetCoursesRequest>() {
		@Override
		public GetCoursesRequest createFromParcel(Parcel in) {
			return new GetCoursesRequest(in);
		}

		@Override
		public GetCoursesRequest[] newArray(int size) {
			return new GetCoursesRequest[size];
		}
	};

	private GetCoursesRequest(Parcel in) {
		super(in);
	}
}
