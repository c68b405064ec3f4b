/*
 * Fetches the permission and limit settings of one card, given by cardId, for the selected bank
 * via json/getCardPermissions. parse checks the answer with ErrorHandler, turns each entry of
 * "settings" into a CardSecurity and stores the list under BUNDLE_EXTRA_CARD_PERMISSIONS. An
 * absent answer or array gives an empty list under that key, never a missing one.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.ErrorHandler;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.CardSecurity;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;

/**
 * The security settings of a card: its permissions and spending limits.
 */
public class GetCardPermissionsRequest extends Request {
	public static final String URL = "json/getCardPermissions";
	/**
	 * The key the caller must use to read the settings list; unlike in several other requests
	 * here, it is not the URL string.
	 */
	public static final String BUNDLE_EXTRA_CARD_PERMISSIONS = "com.ftc.faktura.extra.cardPermissionResponse";

	public GetCardPermissionsRequest(String cardId) {
		super(URL, NetworkConnection.Method.POST);
		appendParameter("bankId", BanksHelper.getSelectedBankId());
		appendParameter("cardId", cardId);
	}

	@Override
	public Bundle parse(String output) throws JSONException, CustomRequestException {
		JSONObject data = ErrorHandler.processErrors(output);
		Bundle bundle = new Bundle();
		JSONArray array = data == null ? null : data.optJSONArray("settings");
		// count is 0 when the answer or the array is missing, so the loop never reads from a null
		// array.
		int count = array == null ? 0 : array.length();
		ArrayList<CardSecurity> settings = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			CardSecurity setting = CardSecurity.parse(array.optJSONObject(i));
			// Entries for which CardSecurity.parse gives null are left out; for example, 4 entries
			// with one rejected yield 3 settings, in array order.
			if (setting != null) {
				settings.add(setting);
			}
		}
		bundle.putParcelableArrayList(BUNDLE_EXTRA_CARD_PERMISSIONS, settings);
		return bundle;
	}

	public static final Parcelable.Creator<GetCardPermissionsRequest> CREATOR = new Parcelable.Creator<GetCardPermissionsRequest>() {
		@Override
		public GetCardPermissionsRequest createFromParcel(Parcel in) {
			return new GetCardPermissionsRequest(in);
		}

		@Override
		public GetCardPermissionsRequest[] newArray(int size) {
			return new GetCardPermissionsRequest[size];
		}
	};

	private GetCardPermissionsRequest(Parcel in) {
		super(in);
	}
}
