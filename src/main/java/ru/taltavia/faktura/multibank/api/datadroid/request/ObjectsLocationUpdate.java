/*
 * Keeps the local office and ATM database in step with the server. checkNeedRequest compares the
 * last update time kept in preferences with UPDATE_PERIOD and sends the kept MAX_VERSION;
 * forcedSendRequest sends version 0 instead. parse saves the returned objects through
 * LocationDbHelper, then writes the new time and version back to preferences, where the next check
 * reads them.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.api.db.LocationDbHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * Brings the kept offices and ATMs up to date: the server sends what changed since the kept
 * version (everything for version 0).
 */
public class ObjectsLocationUpdate extends Request {

	public static final String URL = "json/objectsLocationUpdate";
	private static final String LAST_UPDATE = "LAST_UPDATE_DATE_OF_LOCATION_DB";
	private static final String MAX_VERSION = "MAX_DB_VERSION_OF_LOCATION_DB";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long UPDATE_PERIOD = 24 * 60 * 60 * 1000L;

	/**
	 * Sends the update when the last one is older than a day.
	 */
	public static void checkNeedRequest(SharedPreferences prefs, RequestManager manager) {
		// With no update recorded, the stored time defaults to 0, so the difference exceeds a day
		// and the first check always sends a request.
		if (System.currentTimeMillis() - prefs.getLong(LAST_UPDATE, 0L) > UPDATE_PERIOD) {
			manager.execute(new ObjectsLocationUpdate(prefs.getLong(MAX_VERSION, 0L)));
		}
	}

	/**
	 * Loads all objects again.
	 */
	public static void forcedSendRequest(RequestManager manager) {
		manager.execute(new ObjectsLocationUpdate(0L));
	}

	private ObjectsLocationUpdate(long version) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("version", version);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject object = ErrorHandler.processErrors(output);
		// The version sent is read back from the request's own parameters, which also survive a
		// rebuild from a Parcel.
		long sent = Long.parseLong(getParameterValue("version"));
		// If the answer has no "version", the sent one is kept; for example, sending 5 and getting
		// no version stores 5 again.
		long version = object == null ? sent : object.optLong("version", sent);
		if (object != null) {
			// The second argument is true only for a request sent with version 0, the full load.
			LocationDbHelper.saveObjects(object.optJSONArray("objects"), sent == 0L);
		}
		// The time is recorded even when the answer had no object, so the next automatic check
		// waits another full day.
		FakturaApp.getPrefs().edit()
				.putLong(LAST_UPDATE, System.currentTimeMillis())
				.putLong(MAX_VERSION, version)
				.apply();
		return new Bundle();
	}

	public static final Parcelable.Creator<ObjectsLocationUpdate> CREATOR = new Parcelable.Creator<ObjectsLocationUpdate>() {
		@Override
		public ObjectsLocationUpdate createFromParcel(Parcel in) {
			return new ObjectsLocationUpdate(in);
		}

		@Override
		public ObjectsLocationUpdate[] newArray(int size) {
			return new ObjectsLocationUpdate[size];
		}
	};

	private ObjectsLocationUpdate(Parcel in) {
		super(in);
	}
}
