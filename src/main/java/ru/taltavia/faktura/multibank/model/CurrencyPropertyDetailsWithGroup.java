/*
 * Describes a numbered, named group of property details, parsed from JSON and passed through a
 * Parcel. Its details list is built from the curPropertyDetails key with
 * CurrencyPropertyDetails.parse, the same way CurrencyProperty builds its ungrouped list. The
 * Parcel layout is a presence byte, then the optional group number, then the name, then the typed
 * list.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class CurrencyPropertyDetailsWithGroup implements Parcelable {

	// Field can be null
	private Long groupNumber;
	// Field can be null
	private String groupName;
	// Field can be null
	private List<CurrencyPropertyDetails> curPropertyDetails;

	public static CurrencyPropertyDetailsWithGroup parse(JSONObject json) {
		return json == null ? null : new CurrencyPropertyDetailsWithGroup(json);
	}

	/**
	 * The caller must pass non-null JSON, which parse guarantees.
	 */
	private CurrencyPropertyDetailsWithGroup(JSONObject json) {
		groupNumber = JsonParser.getNullableLong(json, "groupNumber");
		groupName = JsonParser.getNullableString(json, "groupName");

		final JSONArray detailsJsonArray = json.optJSONArray("curPropertyDetails");
		final int detailsCount = detailsJsonArray == null ? 0 : detailsJsonArray.length();
		// A missing or empty array leaves curPropertyDetails null; entries that are not objects
		// become null elements.
		if (detailsCount > 0) {
			curPropertyDetails = new ArrayList<>(detailsCount);
			for (int i = 0; i < detailsCount; i++) {
				curPropertyDetails.add(CurrencyPropertyDetails.parse(detailsJsonArray.optJSONObject(i)));
			}
		}
	}

	protected CurrencyPropertyDetailsWithGroup(Parcel in) {
		// Byte 0 means groupNumber was null and no long was written; this must stay in step with
		// writeToParcel.
		if (in.readByte() == 0) {
			groupNumber = null;
		} else {
			groupNumber = in.readLong();
		}
		groupName = in.readString();
		curPropertyDetails = in.createTypedArrayList(CurrencyPropertyDetails.CREATOR);
	}

	public static final Creator<CurrencyPropertyDetailsWithGroup> CREATOR = new Creator<CurrencyPropertyDetailsWithGroup>() {
		@Override
		public CurrencyPropertyDetailsWithGroup createFromParcel(Parcel in) {
			return new CurrencyPropertyDetailsWithGroup(in);
		}

		@Override
		public CurrencyPropertyDetailsWithGroup[] newArray(int size) {
			return new CurrencyPropertyDetailsWithGroup[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (groupNumber == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(groupNumber);
		}
		dest.writeString(groupName);
		// A null list is recorded so the Parcel constructor restores it as null.
		dest.writeTypedList(curPropertyDetails);
	}

	public Long getGroupNumber() {
		return groupNumber;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<CurrencyPropertyDetails> getCurPropertyDetails() {
		return curPropertyDetails;
	}
}
