/*
 * Carries two HTML texts shown above and below a form. A block can be built from JSON through
 * parse, directly from two strings, or from a Parcel, and either text may be null.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * Texts (HTML) shown above and below a form.
 */
public class InfoBlock implements Parcelable {

	protected String topInfoBlock;
	protected String bottomInfoBlock;

	/**
	 * Leaves both texts null.
	 */
	protected InfoBlock() {
	}

	protected InfoBlock(JSONObject json) {
		topInfoBlock = JsonParser.getNullableString(json, "topInfoBlock");
		bottomInfoBlock = JsonParser.getNullableString(json, "bottomInfoBlock");
	}


	public String getTopInfoBlock() {
		return topInfoBlock;
	}

	public String getBottomInfoBlock() {
		return bottomInfoBlock;
	}

	/**
	 * Lets code make a block without JSON, for example with only a top text and null at the
	 * bottom.
	 */
	public InfoBlock(String topInfoBlock, String bottomInfoBlock) {
		this.topInfoBlock = topInfoBlock;
		this.bottomInfoBlock = bottomInfoBlock;
	}

	/**
	 * Returns null rather than an empty block when the object is null, so callers must check
	 * before reading the texts.
	 */
	public static InfoBlock parse(JSONObject json) {
		return json == null ? null : new InfoBlock(json);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topInfoBlock);
		dest.writeString(bottomInfoBlock);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the texts in the same order writeToParcel writes them, top first.
	 */
	protected InfoBlock(Parcel in) {
		topInfoBlock = in.readString();
		bottomInfoBlock = in.readString();
	}

	public static final Creator<InfoBlock> CREATOR = new Creator<InfoBlock>() {
		@Override
		public InfoBlock createFromParcel(Parcel in) {
			return new InfoBlock(in);
		}

		@Override
		public InfoBlock[] newArray(int size) {
			return new InfoBlock[size];
		}
	};
}
