package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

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

		private final int name;

		PeriodType(int name) {
			this.name = name;
		}

		public static List<PeriodType> getPeriodTypes() {
			return Arrays.asList(values());
		}

		@Override
		public String getId() {
			return name();
		}

		@Override
		public String getName() {
			return FakturaApp.getAppContext().getString(name);
		}

		@Override
		public String getAddress() {
			return null;
		}
	}

	private boolean active;
	private String periodType;
	private String periodEnd;

	public static AutoPay parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		AutoPay autoPay = new AutoPay();
		autoPay.active = JsonParser.getBoolean(json, "active");
		autoPay.periodType = JsonParser.getNullableString(json, "periodType");
		autoPay.periodEnd = JsonParser.getNullableString(json, "periodEnd");
		return autoPay;
	}

	private AutoPay() {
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(periodType);
		dest.writeString(periodEnd);
	}

	protected AutoPay(Parcel in) {
		active = in.readByte() == 1;
		periodType = in.readString();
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
}
