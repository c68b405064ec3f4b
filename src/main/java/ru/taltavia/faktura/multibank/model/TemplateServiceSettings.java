/*
 * Reads a template's service settings from JSON, flattening the nested "autoPay" object into plain
 * fields. The client edits them through the setters, usually on a copy from cloneForAutoPay, and
 * the change flags mark which part a save alters. nextAutoPayments and both change flags never
 * come from JSON; they are set only through setters or restored from a parcel. getAutoPay rebuilds
 * an AutoPay from three of the fields so the schedule can be shown the way the template list shows
 * it. The Parcel write and read order is shared by parceling and by cloneForAutoPay.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The settings of a template's service that the client may change: the auto payment schedule
 * (on or off, how often and on which days of the week or month, from and till which date; and the
 * next payment dates it gives) and the code for paying by SMS. The flags say which of them a
 * save changes.
 */
public class TemplateServiceSettings implements Parcelable {

	protected String templateId;
	protected String smsCode;
	protected boolean autoPayActive;
	protected String autoPayPeriodType;
	/**
	 * Stays null when the server sends no "periodDays", which is distinct from an empty list.
	 */
	protected ArrayList<Integer> periodDays;
	protected String autoPayPeriodBegin;
	protected String autoPayPeriodEnd;
	/**
	 * Not read from JSON; only setNextAutoPayments or a parcel fills it.
	 */
	protected NextAutoPayments nextAutoPayments;
	/**
	 * Both change flags start false after JSON parsing.
	 */
	protected boolean changeAutoPay;
	protected boolean changeSmsCode;

	protected TemplateServiceSettings(JSONObject json) {
		templateId = JsonParser.getNullableString(json, "templateId");
		smsCode = JsonParser.getNullableString(json, "smsCode");
		// When "autoPay" is missing, autoPayActive stays false and the period fields and
		// periodDays stay null.
		JSONObject autoPay = json.optJSONObject("autoPay");
		if (autoPay != null) {
			autoPayActive = JsonParser.getBoolean(autoPay, "active");
			autoPayPeriodType = JsonParser.getNullableString(autoPay, "periodType");
			JSONArray days = autoPay.optJSONArray("periodDays");
			if (days != null) {
				periodDays = new ArrayList<>(days.length());
				for (int i = 0; i < days.length(); i++) {
					// optInt gives 0 for an element that is not a number, so such a day is kept as
					// 0 rather than dropped.
					periodDays.add(days.optInt(i));
				}
			}
			autoPayPeriodBegin = JsonParser.getNullableString(autoPay, "periodBegin");
			autoPayPeriodEnd = JsonParser.getNullableString(autoPay, "periodEnd");
		}
	}

	public static TemplateServiceSettings parse(JSONObject json) {
		return json == null ? null : new TemplateServiceSettings(json);
	}

	/**
	 * A copy to edit the auto payment on.
	 */
	public static TemplateServiceSettings cloneForAutoPay(TemplateServiceSettings settings) {
		// Copies by writing into a Parcel and reading it back, so the copy gets a new periodDays
		// list and a new nextAutoPayments object and edits to it leave the original alone.
		// settings must not be null.
		Parcel parcel = Parcel.obtain();
		try {
			settings.writeToParcel(parcel, 0);
			// Writing leaves the position at the end of the data; without rewinding to 0, the read
			// would start past everything written.
			parcel.setDataPosition(0);
			return new TemplateServiceSettings(parcel);
		} finally {
			// In finally, so the Parcel goes back to the pool even if reading throws.
			parcel.recycle();
		}
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getSmsCode() {
		return smsCode;
	}

	/**
	 * The schedule as the template list shows it.
	 */
	public AutoPay getAutoPay() {
		// Only active, periodType and periodEnd go into the JSON, so periodDays and periodBegin
		// play no part in the result. A null value passed to JSONObject.put removes the key, so a
		// null field reaches AutoPay.parse as a missing key.
		JSONObject json = new JSONObject();
		try {
			json.put("active", autoPayActive);
			json.put("periodType", autoPayPeriodType);
			json.put("periodEnd", autoPayPeriodEnd);
		} catch (JSONException e) {
			// The keys are constants, so the exception is not expected; it is rethrown unchecked
			// so callers need no try.
			throw new IllegalStateException(e);
		}
		return AutoPay.parse(json);
	}

	public boolean isAutoPayActive() {
		return autoPayActive;
	}

	public void setAutoPayActive(boolean active) {
		autoPayActive = active;
	}

	public String getAutoPayPeriodType() {
		return autoPayPeriodType;
	}

	/**
	 * Sets the type and its days in one call so they change together. The list is stored as given,
	 * so later changes to it by the caller show here.
	 */
	public void setAutoPayPeriodType(String periodType, ArrayList<Integer> days) {
		autoPayPeriodType = periodType;
		periodDays = days;
	}

	public ArrayList<Integer> getPeriodDays() {
		return periodDays;
	}

	public void setPeriodDays(ArrayList<Integer> days) {
		periodDays = days;
	}

	public String getAutoPayPeriodBegin() {
		return autoPayPeriodBegin;
	}

	public void setAutoPayPeriodBegin(String periodBegin) {
		autoPayPeriodBegin = periodBegin;
	}

	public String getAutoPayPeriodEnd() {
		return autoPayPeriodEnd;
	}

	public void setAutoPayPeriodEnd(String periodEnd) {
		autoPayPeriodEnd = periodEnd;
	}

	public NextAutoPayments getNextAutoPayments() {
		return nextAutoPayments;
	}

	public void setNextAutoPayments(NextAutoPayments nextAutoPayments) {
		this.nextAutoPayments = nextAutoPayments;
	}

	public boolean isChangeAutoPay() {
		return changeAutoPay;
	}

	public void setChangeAutoPay(boolean changeAutoPay) {
		this.changeAutoPay = changeAutoPay;
	}

	public boolean isChangeSmsCode() {
		return changeSmsCode;
	}

	public void setChangeSmsCode(boolean changeSmsCode) {
		this.changeSmsCode = changeSmsCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(templateId);
		dest.writeString(smsCode);
		dest.writeByte((byte) (autoPayActive ? 1 : 0));
		dest.writeString(autoPayPeriodType);
		// writeList(null) writes a -1 length, and readArrayList then returns null, so a null
		// periodDays stays null after parceling or cloning.
		dest.writeList(periodDays);
		dest.writeString(autoPayPeriodBegin);
		dest.writeString(autoPayPeriodEnd);
		dest.writeParcelable(nextAutoPayments, flags);
		dest.writeByte((byte) (changeAutoPay ? 1 : 0));
		dest.writeByte((byte) (changeSmsCode ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the same order writeToParcel writes. The cast of readArrayList to
	 * ArrayList<Integer> is unchecked, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	protected TemplateServiceSettings(Parcel in) {
		templateId = in.readString();
		smsCode = in.readString();
		autoPayActive = in.readByte() != 0;
		autoPayPeriodType = in.readString();
		periodDays = in.readArrayList(Integer.class.getClassLoader());
		autoPayPeriodBegin = in.readString();
		autoPayPeriodEnd = in.readString();
		nextAutoPayments = in.readParcelable(NextAutoPayments.class.getClassLoader());
		changeAutoPay = in.readByte() != 0;
		changeSmsCode = in.readByte() != 0;
	}

	public static final Creator<TemplateServiceSettings> CREATOR = new Creator<TemplateServiceSettings>() {
		@Override
		public TemplateServiceSettings createFromParcel(Parcel in) {
			return new TemplateServiceSettings(in);
		}

		@Override
		public TemplateServiceSettings[] newArray(int size) {
			return new TemplateServiceSettings[size];
		}
	};
}
