/*
 * Requests a route between a device location and a map point from a directions service whose URL
 * comes from resources. The answer becomes a list of points plus a duration text. parse walks the
 * legs and steps of the first route only, decoding each step's encoded polyline with decodePoly
 * and appending the points in order. The point list is stored under the URL constant and the
 * duration under TEXT.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class GetGoogleRouteRequest extends Request {
	public static final String TEXT = "info_t";
	public static final String URL = "https://maps.googleapis.com/maps/api/directions/json";

	public GetGoogleRouteRequest(Location orig, LatLng dest) {
		super(FakturaApp.getContext().getString(R.string.google_directions_url));
		appendParameter("key", "YOUR_GOOGLE_MAPS_API_KEY");
		appendParameter("origin", orig.getLatitude() + "," + orig.getLongitude());
		appendParameter("destination", dest.latitude + "," + dest.longitude);
		appendParameter("language", getLocale());
	}

	@Override
	public Bundle parse(String data) throws JSONException, CustomRequestException {
		JSONArray routesJson = new JSONObject(data).optJSONArray("routes");
		ArrayList<LatLng> polyline = new ArrayList<>();
		String time_text = null;
		JSONArray legs, steps;
		JSONObject routes, legsObj, stepsObj;

		if (routesJson != null && routesJson.length() > 0) {
			routes = routesJson.optJSONObject(0);
			legs = routes.optJSONArray("legs");
			// Each leg overwrites time_text, so with several legs the last leg's duration is the
			// one returned.
			for (int i = 0; i < legs.length(); i++) {
				legsObj = legs.optJSONObject(i);
				time_text = JsonParser.getNullableString(legsObj.optJSONObject("duration"), "text");
				steps = legsObj.optJSONArray("steps");
				if (steps != null){
					for (int j = 0; j < steps.length(); j++) {
						stepsObj = steps.optJSONObject(j);
						if (stepsObj != null){
							polyline.addAll(
									decodePoly(
											JsonParser.getNullableString(
													stepsObj.optJSONObject("polyline"), "points")));
						}
					}
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(URL, polyline);
		bundle.putString(TEXT, time_text);
		return bundle;
	}

	/**
	 * Parcelable part
	 */

	public static final Parcelable.Creator<GetGoogleRouteRequest> CREATOR = new Parcelable.Creator<GetGoogleRouteRequest>() {
		@Override
		public GetGoogleRouteRequest createFromParcel(Parcel in) {
			return new GetGoogleRouteRequest(in);
		}

		@Override
		public GetGoogleRouteRequest[] newArray(int size) {
			return new GetGoogleRouteRequest[size];
		}
	};

	private GetGoogleRouteRequest(Parcel in) {
		super(in);
	}

	/**
	 * Decodes an encoded polyline string into a list of coordinates.
	 */
	private static ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each point is two variable-length numbers, latitude then longitude, and each is a delta
		// from the previous point.
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 holds five data bits, and a value of 0x20 or more means
				// another chunk follows; chunks are joined least significant first.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// An odd result marks a negative delta, so the shifted value is inverted; for the
			// single character A, b is 2 and result is 2, so dlat is 1.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Coordinates are held in units of 1e-5 degrees, so a running lat of 1 becomes
			// 0.00001.
			LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(p);
		}

		return poly;
	}
}
