/*
 * Holds one named loan requisite that may nest further requisites, and builds it from JSON or from
 * a parcel. parse mirrors the JSON tree by parsing each element of "codes" with parse again, and
 * the parcel methods walk the same tree in one fixed field order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A group of requisites of a loan.
 */
public class LoanCode implements Parcelable {

	protected String name;
	protected String value;
	protected ArrayList<LoanCode> codes;

	protected LoanCode() {
	}

	protected LoanCode(JSONObject json) {
		name = JsonParser.getNullableString(json, "name");
		value = JsonParser.getNullableString(json, "value");
		// A missing or non-array "codes" gives an empty list rather than null, because
		// ModelLists.list always starts from an empty list, so a leaf has no children instead of a
		// null list.
		codes = ModelLists.list(json.optJSONArray("codes"), LoanCode::parse);
	}

	public static LoanCode parse(JSONObject json) {
		return json == null ? null : new LoanCode(json);
	}


	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public ArrayList<LoanCode> getCodes() {
		return codes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
		dest.writeTypedList(codes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the order writeToParcel wrote: name, value, then the children, each rebuilt through
	 * CREATOR.
	 */
	protected LoanCode(Parcel in) {
		name = in.readString();
		value = in.readString();
		codes = in.createTypedArrayList(LoanCode.CREATOR);
	}

	public static final Creator<LoanCode> CREATOR = new Creator<LoanCode>() {
		@Override
		public LoanCode createFromParcel(Parcel in) {
			return new LoanCode(in);
		}

		@Override
		public LoanCode[] newArray(int size) {
			return new LoanCode[size];
		}
	};
}
