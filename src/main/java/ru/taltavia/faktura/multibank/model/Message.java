/*
 * Holds one message from the bank: its id, text, date text and numeric category, built from a JSON
 * object through parse or rebuilt from an Android parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A notification the bank sent the client, with the category it belongs to.
 */
public class Message implements Parcelable {

	/**
	 * id and category are primitives filled through JsonParser's not-nullable getters, while text
	 * and date come from the nullable one.
	 */
	protected long id;
	protected String text;
	protected String date;
	protected int category;

	protected Message() {
	}

	protected Message(JSONObject json) {
		id = JsonParser.getNotNullableLong(json, "id");
		text = JsonParser.getNullableString(json, "text");
		date = JsonParser.getNullableString(json, "date");
		category = JsonParser.getNotNullableInt(json, "category");
	}

	public static Message parse(JSONObject json) {
		return json == null ? null : new Message(json);
	}


	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public int getCategory() {
		return category;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, text, date, category, and the Parcel constructor must read it the same
		// way; id uses writeLong and category uses writeInt, so the types must match on both
		// sides.
		dest.writeLong(id);
		dest.writeString(text);
		dest.writeString(date);
		dest.writeInt(category);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected Message(Parcel in) {
		id = in.readLong();
		text = in.readString();
		date = in.readString();
		category = in.readInt();
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
