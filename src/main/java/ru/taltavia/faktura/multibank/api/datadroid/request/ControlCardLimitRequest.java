/*
 * Builds a JSON body rather than appended parameters: the bank and card ids, an array of
 * permission codes and an array of limit objects, each with category, period and value. The answer
 * carries no data, so parse only runs the error checks and hands back an empty bundle. Limit is a
 * plain immutable holder the caller fills, and its values are copied into the body once, in the
 * constructor.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.custom.patched.json.JsonArray;
import com.google.custom.patched.json.JsonObject;

import org.json.JSONException;

import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Saves the security settings of a card: the permissions switched on (the others are off) and the
 * limits the client changed.
 */
public class ControlCardLimitRequest extends JsonRequest {
	public static final String URL = "json/controlCardLimit";

	/**
	 * Both lists are iterated, so neither may be null. An empty list still sends an empty array;
	 * for example, no permissions gives "permissions": [].
	 */
	public ControlCardLimitRequest(String cardId, List<String> permissions, List<Limit> limits) {
		super(URL, NetworkConnection.Method.POST);
		requestObject = new JsonObject();
		requestObject.addProperty("bankId", BanksHelper.getSelectedBankId());
		requestObject.addProperty("cardId", cardId);
		JsonArray permissionsArray = new JsonArray();
		for (String permission : permissions) {
			permissionsArray.add(permission);
		}
		requestObject.add("permissions", permissionsArray);
		JsonArray limitsArray = new JsonArray();
		for (Limit limit : limits) {
			JsonObject limitObject = new JsonObject();
			limitObject.addProperty("category", limit.getCategory());
			limitObject.addProperty("period", limit.getPeriod());
			// The value goes in as a Double, so the amount is sent as a JSON number, not as a
			// string.
			limitObject.addProperty("value", limit.getValue());
			limitsArray.add(limitObject);
		}
		requestObject.add("limits", limitsArray);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		// The returned object is not needed; the call is made only for the checks it runs on the
		// answer.
		ErrorHandler.processErrors(output);
		return new Bundle();
	}

	/**
	 * A new value of a limit: its category code, period code and amount (null removes the limit).
	 */
	public static class Limit {
		private final String category;
		private final String period;
		private final Double value;

		public Limit(String category, String period, Double value) {
			this.category = category;
			this.period = period;
			this.value = value;
		}

		public String getCategory() {
			return category;
		}

		public String getPeriod() {
			return period;
		}

		public Double getValue() {
			return value;
		}
	}

	public static final Parcelable.Creator<ControlCardLimitRequest> CREATOR = new Parcelable.Creator<ControlCardLimitRequest>() {
		@Override
		public ControlCardLimitRequest createFromParcel(Parcel in) {
			return new ControlCardLimitRequest(in);
		}

		@Override
		public ControlCardLimitRequest[] newArray(int size) {
			return new ControlCardLimitRequest[size];
		}
	};

	private ControlCardLimitRequest(Parcel in) {
		super(in);
	}
}
