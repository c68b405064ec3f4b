/*
 * Wraps the client's phone auto payments parsed from the "autoPayments" array and passes them
 * through a Parcel as one typed list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The client's auto payments of phones.
 */
public class PhoneAutoPayList implements Parcelable {

	protected ArrayList<PhoneAutoPay> phoneAutoPayList;

	protected PhoneAutoPayList(JSONObject json) {
		// A null json or a missing array yields an empty list, never null, after JSON parsing.
		JSONArray array = json == null ? null : json.optJSONArray("autoPayments");
		int count = array == null ? 0 : array.length();
		phoneAutoPayList = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Elements for which PhoneAutoPay.parse returns null, such as entries that are not
			// objects, are skipped.
			PhoneAutoPay autoPay = PhoneAutoPay.parse(array.optJSONObject(i));
			if (autoPay != null) {
				phoneAutoPayList.add(autoPay);
			}
		}
	}

	public static PhoneAutoPayList parse(JSONObject json) {
		return new PhoneAutoPayList(json);
	}

	public ArrayList<PhoneAutoPay> getPhoneAutoPayList() {
		return phoneAutoPayList;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(phoneAutoPayList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PhoneAutoPayList(Parcel in) {
		// createTypedArrayList uses PhoneAutoPay.CREATOR to rebuild each item written by
		// writeTypedList.
		phoneAutoPayList = in.createTypedArrayList(PhoneAutoPay.CREATOR);
	}

	public static final Creator<PhoneAutoPayList> CREATOR = new Creator<PhoneAutoPayList>() {
		@Override
		public PhoneAutoPayList createFromParcel(Parcel in) {
			return new PhoneAutoPayList(in);
		}

		@Override
		public PhoneAutoPayList[] newArray(int size) {
			return new PhoneAutoPayList[size];
		}
	};
}
