/*
 * Holds a personal-finance category read from server JSON or a Parcel: code, name, a colour kept
 * as text, and an optional PfmIcon. The two-argument parse can drop the icon after parsing it. The
 * colour string is stored raw and converted through UiUtils each time getColor is called.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * A spending category of the personal finance manager.
 */
public class PfmCategory implements Parcelable {

	protected String code;
	protected String name;
	protected String color;
	protected PfmIcon icon;

	protected PfmCategory() {
	}

	protected PfmCategory(JSONObject json) {
		code = JsonParser.getNullableString(json, "code");
		name = JsonParser.getNullableString(json, "name");
		color = JsonParser.getNullableString(json, "color");
		icon = PfmIcon.parse(json.optJSONObject("icon"));
	}

	public static PfmCategory parse(JSONObject json) {
		return json == null ? null : new PfmCategory(json);
	}

	/**
	 * The category; without its icon when withIcon is false (an operation carries its own icon).
	 */
	public static PfmCategory parse(JSONObject json, boolean withIcon) {
		// Parses fully and then clears the icon, so a null json still gives null and withIcon true
		// is the same as parse(json).
		PfmCategory category = parse(json);
		if (category != null && !withIcon) {
			category.icon = null;
		}
		return category;
	}


	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * The colour of the category; transparent when the bank gives none.
	 */
	public int getColor() {
		// Converts the stored text on every call, with TRANSPARENT as the fallback passed to
		// UiUtils.
		return UiUtils.getColor(color, UiUtils.TRANSPARENT);
	}

	public PfmIcon getIcon() {
		return icon;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		// The raw colour string is parcelled, not the converted int, matching the read order
		// below.
		dest.writeString(color);
		dest.writeParcelable(icon, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmCategory(Parcel in) {
		code = in.readString();
		name = in.readString();
		color = in.readString();
		icon = in.readParcelable(PfmIcon.class.getClassLoader());
	}

	public static final Creator<PfmCategory> CREATOR = new Creator<PfmCategory>() {
		@Override
		public PfmCategory createFromParcel(Parcel in) {
			return new PfmCategory(in);
		}

		@Override
		public PfmCategory[] newArray(int size) {
			return new PfmCategory[size];
		}
	};
}
