package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * The schedule of a template's auto payment: on or off, how often (with the days of the week or
 * month), from and till which date (server dates).
 */
public class AutoPay implements Parcelable {

	protected boolean active;
	protected String periodType;
	protected ArrayList<Integer> periodDays;
	protected String periodBegin;
	protected String periodEnd;

	public AutoPay() {
	}

	protected AutoPay(JSONObject json) {
		active = JsonParser.getBoolean(json, "active");
		periodType = JsonParser.getNullableString(json, "periodType");
		JSONArray days = json.optJSONArray("periodDays");
		if (days != null) {
			periodDays = new ArrayList<>(days.length());
			for (int i = 0; i < days.length(); i++) {
				periodDays.add(days.optInt(i));
			}
		}
		periodBegin = JsonParser.getNullableString(json, "periodBegin");
		periodEnd = JsonParser.getNullableString(json, "periodEnd");
	}

	public static AutoPay parse(JSONObject json) {
		return json == null ? null : new AutoPay(json);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPeriodType() {
		return periodType;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public ArrayList<Integer> getPeriodDays() {
		return periodDays;
	}

	public void setPeriodDays(ArrayList<Integer> periodDays) {
		this.periodDays = periodDays;
	}

	public String getPeriodBegin() {
		return periodBegin;
	}

	public void setPeriodBegin(String periodBegin) {
		this.periodBegin = periodBegin;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(periodType);
		dest.writeList(periodDays);
		dest.writeString(periodBegin);
		dest.writeString(periodEnd);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	protected AutoPay(Parcel in) {
		active = in.readByte() != 0;
		periodType = in.readString();
		periodDays = in.readArrayList(Integer.class.getClassLoader());
		periodBegin = in.readString();
		periodEnd = in.readString();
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

	/**
	 * How often the auto payment is made.
	 */
	public enum PeriodType {
		DAY(R.string.auto_pay_period_day),
		WEEK(R.string.auto_pay_period_week),
		MONTH(R.string.auto_pay_period_month);

		private final int nameRes;

		PeriodType(int nameRes) {
			this.nameRes = nameRes;
		}

		/**
		 * The choices of the period combobox: the type's name as the id, its text as the name.
		 */
		public static List<SelectItem> getPeriodTypes() {
			List<SelectItem> types = new ArrayList<>(values().length);
			for (PeriodType type : values()) {
				types.add(new SelectItem(type.name(), type.nameRes));
			}
			return types;
		}
	}
}
