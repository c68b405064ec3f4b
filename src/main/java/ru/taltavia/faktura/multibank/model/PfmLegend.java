/*
 * Holds one slice of the expense breakdown, read from server JSON or a Parcel: a category code,
 * name, colour text and icon, with amount and percent as nullable Doubles. The getters supply
 * fallbacks: a string resource for a missing name, grey for a missing colour, and null when there
 * is no icon. Of the icon only its name is used here, through getBitmapName. The Parcel write and
 * read sequences must stay in the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * The expenses of one category in the period: the category (code, name, colour, icon), the sum
 * and its share of all expenses in percent.
 */
public class PfmLegend implements Parcelable {

	/**
	 * The fallback colour is grey here rather than the TRANSPARENT used by the category and icon
	 * models.
	 */
	private static final int DEFAULT_COLOR = Color.GRAY;

	protected String categoryCode;
	protected String name;
	protected String color;
	protected PfmIcon icon;
	protected Double amount;
	protected Double percent;

	/**
	 * Each field is read on its own, so a missing key leaves that field null and the getters apply
	 * their fallbacks.
	 */
	protected PfmLegend(JSONObject json) {
		categoryCode = JsonParser.getNullableString(json, "categoryCode");
		name = JsonParser.getNullableString(json, "name");
		color = JsonParser.getNullableString(json, "color");
		icon = PfmIcon.parse(json.optJSONObject("icon"));
		amount = JsonParser.getNullableDouble(json, "amount");
		percent = JsonParser.getNullableDouble(json, "percent");
	}

	public static PfmLegend parse(JSONObject json) {
		return json == null ? null : new PfmLegend(json);
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	/**
	 * The category's name; a category without one is shown as the other expenses.
	 */
	public String getName(Context context) {
		// Both null and empty names fall back to the pfm_legend_other string, so a Context is
		// needed.
		return TextUtils.isEmpty(name) ? context.getString(R.string.pfm_legend_other) : name;
	}

	/**
	 * The category's colour; grey when the bank gives none or one that can't be read.
	 */
	public int getColor() {
		// Passes the stored text with DEFAULT_COLOR as the fallback, so the result is always a
		// usable int.
		return UiUtils.getColor(color, DEFAULT_COLOR);
	}

	public String getBitmapName() {
		// Only the icon's name is used; its own colours are ignored and the legend's colour
		// applies.
		return icon == null ? null : icon.getIcon();
	}

	public Double getAmount() {
		return amount;
	}

	public Double getPercent() {
		return percent;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryCode);
		dest.writeString(name);
		dest.writeString(color);
		dest.writeParcelable(icon, flags);
		// writeValue keeps null amounts and percents distinct from 0, and readValue restores them
		// below.
		dest.writeValue(amount);
		dest.writeValue(percent);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back in the write order; a change to either side must be mirrored in the other.
	 */
	protected PfmLegend(Parcel in) {
		categoryCode = in.readString();
		name = in.readString();
		color = in.readString();
		icon = in.readParcelable(PfmIcon.class.getClassLoader());
		amount = (Double) in.readValue(Double.class.getClassLoader());
		percent = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Creator<PfmLegend> CREATOR = new Creator<PfmLegend>() {
		@Override
		public PfmLegend createFromParcel(Parcel in) {
			return new PfmLegend(in);
		}

		@Override
		public PfmLegend[] newArray(int size) {
			return new PfmLegend[size];
		}
	};
}
