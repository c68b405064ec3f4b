/*
 * Describes a category icon as an icon name plus two colours kept as text, read from server JSON
 * or a Parcel. Colours are converted through UiUtils on each request and fall back to TRANSPARENT.
 * contains lets callers test the icon name for a fragment without caring about case.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * The icon of a spending category: its name and colours.
 */
public class PfmIcon implements Parcelable {

	protected String icon;
	protected String iconColor;
	protected String backgroundColor;

	protected PfmIcon() {
	}

	protected PfmIcon(JSONObject json) {
		icon = JsonParser.getNullableString(json, "icon");
		iconColor = JsonParser.getNullableString(json, "iconColor");
		backgroundColor = JsonParser.getNullableString(json, "backgroundColor");
	}

	public static PfmIcon parse(JSONObject json) {
		return json == null ? null : new PfmIcon(json);
	}


	public String getIcon() {
		return icon;
	}

	/**
	 * The colour of the icon; transparent when the bank gives none.
	 */
	public int getIconColor() {
		// Converts the stored text each call, with TRANSPARENT as the fallback passed to UiUtils.
		return UiUtils.getColor(iconColor, UiUtils.TRANSPARENT);
	}

	/**
	 * The colour under the icon; transparent when the bank gives none.
	 */
	public int getBackgroundColor() {
		return UiUtils.getColor(backgroundColor, UiUtils.TRANSPARENT);
	}

	/**
	 * The icon's name contains the text (case ignored).
	 */
	public boolean contains(String text) {
		// Null on either side gives false; otherwise both are lower-cased first, so "Cafe_Food"
		// contains "food".
		return icon != null && text != null && icon.toLowerCase().contains(text.toLowerCase());
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in field order and read back in the same order by the Parcel constructor.
		dest.writeString(icon);
		dest.writeString(iconColor);
		dest.writeString(backgroundColor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmIcon(Parcel in) {
		icon = in.readString();
		iconColor = in.readString();
		backgroundColor = in.readString();
	}

	public static final Creator<PfmIcon> CREATOR = new Creator<PfmIcon>() {
		@Override
		public PfmIcon createFromParcel(Parcel in) {
			return new PfmIcon(in);
		}

		@Override
		public PfmIcon[] newArray(int size) {
			return new PfmIcon[size];
		}
	};
}
