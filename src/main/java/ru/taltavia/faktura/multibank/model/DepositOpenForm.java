/*
 * Keeps a deposit opening form as the JSON text the server sent, so it can pass between components
 * in a Parcel without mapping its fields. The screen that uses it rebuilds a JSONObject from
 * getJson, and parse returns null for a null object.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The form to open a deposit, sent again by the server when its terms changed (code 14). It is
 * kept as the server's JSON for the screen that builds the form from it.
 */
public class DepositOpenForm implements Parcelable {

	private final String json;

	public static DepositOpenForm parse(JSONObject json) {
		// JSONObject is not Parcelable, so the object is stored as its string form; that text is a
		// snapshot, and later changes to the passed object do not reach it.
		return json == null ? null : new DepositOpenForm(json.toString());
	}

	private DepositOpenForm(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	/**
	 * Reads back the single string written by writeToParcel.
	 */
	protected DepositOpenForm(Parcel in) {
		json = in.readString();
	}

	public static final Creator<DepositOpenForm> CREATOR = new Creator<DepositOpenForm>() {
		@Override
		public DepositOpenForm createFromParcel(Parcel in) {
			return new DepositOpenForm(in);
		}

		@Override
		public DepositOpenForm[] newArray(int size) {
			return new DepositOpenForm[size];
		}
	};
}
