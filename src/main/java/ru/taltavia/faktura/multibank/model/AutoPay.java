/*
 * Models the automatic payment settings of a template, read from JSON by parse, changed through
 * setters and passed between components as a Parcelable. The period type is kept as a raw string
 * and the days as a list of integers. The nested PeriodType enum supplies the choices for a
 * selection list, each with a constant id and a localised name. The fields are written to and read
 * from a Parcel in one fixed order, so writeToParcel and the Parcel constructor must be edited
 * together.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The automatic payment of a template: whether it is on, how often it pays and until when.
 */
public class AutoPay implements Parcelable {

	/**
	 * How often an automatic payment pays.
	 */
	public enum PeriodType implements ComboboxAdapter.IItem {
		MONTH(R.string.core_period_month), WEEK(R.string.core_period_week);

		/**
		 * String resource id of the label, resolved only when getName is called.
		 */
		private final int name;

		PeriodType(int name) {
			this.name = name;
		}

		public static List<PeriodType> getPeriodTypes() {
			return Arrays.asList(values());
		}

		@Override
		public String getId() {
			// The id is the constant's name, for example "MONTH", so it stays the same whatever
			// the app language.
			return name();
		}

		@Override
		public String getName() {
			// Resolves the label through the application context on every call instead of caching
			// it.
			return FakturaApp.getAppContext().getString(name);
		}

		@Override
		public String getAddress() {
			return null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the name is written; createFromParcel turns it back with valueOf, which throws
			// on a name that is not a constant.
			dest.writeString(name());
		}

		public static final Creator<PeriodType> CREATOR = new Creator<PeriodType>() {
			@Override
			public PeriodType createFromParcel(Parcel in) {
				return valueOf(in.readString());
			}

			@Override
			public PeriodType[] newArray(int size) {
				return new PeriodType[size];
			}
		};
	}

	private boolean active;
	private String periodType;
	private String periodEnd;
	private String periodBegin;
	private ArrayList<Integer> periodDays;

	public static AutoPay parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		AutoPay autoPay = new AutoPay();
		autoPay.active = JsonParser.getBoolean(json, "active");
		autoPay.periodType = JsonParser.getNullableString(json, "periodType");
		autoPay.periodEnd = JsonParser.getNullableString(json, "periodEnd");
		autoPay.periodBegin = JsonParser.getNullableString(json, "periodBegin");
		// optJSONArray gives null when the key is absent or is not an array, and then periodDays
		// stays null rather than empty.
		JSONArray days = json.optJSONArray("periodDays");
		if (days != null) {
			autoPay.periodDays = new ArrayList<>(days.length());
			for (int i = 0; i < days.length(); i++) {
				// optInt yields 0 for an element that is not a number, so such an entry becomes
				// day 0.
				autoPay.periodDays.add(days.optInt(i));
			}
		}
		return autoPay;
	}

	public AutoPay() {
	}

	public boolean isActive() {
		return active;
	}

	public String getPeriodType() {
		return periodType;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public String getPeriodBegin() {
		return periodBegin;
	}

	public void setPeriodBegin(String periodBegin) {
		this.periodBegin = periodBegin;
	}

	/**
	 * The days of the week or of the month the payment is made on (for such period types).
	 */
	public ArrayList<Integer> getPeriodDays() {
		return periodDays;
	}

	public void setPeriodDays(ArrayList<Integer> periodDays) {
		this.periodDays = periodDays;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean is written as one byte, 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(periodType);
		dest.writeString(periodEnd);
		dest.writeString(periodBegin);
		// The list is written as a Serializable, so the reader gets an ArrayList back, or null
		// when null was written.
		dest.writeSerializable(periodDays);
	}

	protected AutoPay(Parcel in) {
		active = in.readByte() == 1;
		periodType = in.readString();
		periodEnd = in.readString();
		periodBegin = in.readString();
		periodDays = (ArrayList<Integer>) in.readSerializable();
	}

	public static final Creator<AutoPay> CREATOR = new Creator<AutoPay>() {
		@Override
		public AutoPay createFromParcel(Parcel in) {
			return new AutoPay(in);
		}

		@Override
		public AutoPay[] newArray(int size) {
			return new AutoPay[size];
		}
	};
}
