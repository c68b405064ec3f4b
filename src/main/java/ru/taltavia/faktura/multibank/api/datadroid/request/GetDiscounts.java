/*
 * Downloads the selected bank's discount categories from json/getDiscounts, saves them through
 * DiscountsDbHelper and records the load time in the app's preferences under LAST_UPDATE.
 * checkNeedRequest compares that time with UPDATE_PERIOD to decide whether to ask again, and
 * deleteLastDate removes it to force the next load. parse itself returns an empty Bundle, so the
 * result reaches callers only through what it saves.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.db.DiscountsDbHelper;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The partners' discount categories; they are kept on the device and asked for again once a day.
 */
public class GetDiscounts extends Request {
	public static final String URL = "json/getDiscounts";
	private static final String LAST_UPDATE = "LAST_UPDATE_DATE_OF_DISCOUNTS";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, and the L suffix makes the
	 * product a long.
	 */
	private static final long UPDATE_PERIOD = 24 * 60 * 60 * 1000L;

	public GetDiscounts() {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
	}

	/**
	 * The kept categories are older than a day (or were never loaded).
	 */
	public static boolean checkNeedRequest() {
		// With no stored time, the default 0 makes the difference equal to the whole current time,
		// so the first check always returns true; a load 25 hours ago gives 90,000,000 >
		// 86,400,000, which is also true.
		return System.currentTimeMillis() - FakturaApp.getPrefs().getLong(LAST_UPDATE, 0L) > UPDATE_PERIOD;
	}

	/**
	 * Makes the next opening of the discounts load them again.
	 */
	public static void deleteLastDate() {
		FakturaApp.getPrefs().edit().remove(LAST_UPDATE).apply();
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		DiscountsDbHelper.saveDiscounts(data == null ? null : data.optJSONArray("discounts"));
		// The time is saved only after processErrors and saveDiscounts have returned, so an answer
		// that throws leaves the stored time unchanged.
		FakturaApp.getPrefs().edit().putLong(LAST_UPDATE, System.currentTimeMillis()).apply();
		return new Bundle();
	}

	public static final Parcelable.Creator<GetDiscounts> CREATOR = new Parcelable.Creator<GetDiscounts>() {
		@Override
		public GetDiscounts createFromParcel(Parcel in) {
			return new GetDiscounts(in);
		}

		@Override
		public GetDiscounts[] newArray(int size) {
			return new GetDiscounts[size];
		}
	};

	private GetDiscounts(Parcel in) {
		super(in);
	}
}
