/*
 * Reads from JSON whether a template may be edited and its optional auto payment schedule, and
 * carries both as a Parcelable. The editable flag is written as one byte and the AutoPay through
 * writeParcelable, and the Parcel constructor reads them back in that order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * What may be done with a template.
 */
public class TemplateSettings implements Parcelable {

	protected boolean editable;
	protected AutoPay autoPay;

	protected TemplateSettings() {
	}

	protected TemplateSettings(JSONObject json) {
		editable = JsonParser.getBoolean(json, "editable");
		// optJSONObject gives null when "autoPay" is missing or not an object, and that null is
		// what AutoPay.parse receives.
		autoPay = AutoPay.parse(json.optJSONObject("autoPay"));
	}

	public static TemplateSettings parse(JSONObject json) {
		return json == null ? null : new TemplateSettings(json);
	}


	public boolean isEditable() {
		return editable;
	}

	public AutoPay getAutoPay() {
		return autoPay;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (editable ? 1 : 0));
		dest.writeParcelable(autoPay, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected TemplateSettings(Parcel in) {
		// Tests == 1 where other classes here test != 0; since writeToParcel writes only 1 or 0,
		// both give the same result.
		editable = in.readByte() == 1;
		// A null AutoPay written by writeParcelable is read back as null.
		autoPay = in.readParcelable(AutoPay.class.getClassLoader());
	}

	public static final Creator<TemplateSettings> CREATOR = new Creator<TemplateSettings>() {
		@Override
		public TemplateSettings createFromParcel(Parcel in) {
			return new TemplateSettings(in);
		}

		@Override
		public TemplateSettings[] newArray(int size) {
			return new TemplateSettings[size];
		}
	};
}
