/*
 * Holds an unchanging id, name and default flag offered by the server. An Item is created from
 * JSON by parse, directly by the constructor, or from a Parcel, and all its fields are final.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A choice offered by the server (an action of a document, an option of a list): its id, name
 * and whether it is the default one.
 */
public class Item implements Parcelable {

	private final long id;
	private final String name;
	private final boolean isDefault;

	public static Item parse(JSONObject json) {
		// The id is read as a required value, the name may be absent, and the flag comes from the
		// JSON key default.
		return json == null ? null : new Item(JsonParser.getNotNullableLong(json, "id"),
				JsonParser.getNullableString(json, "name"), JsonParser.getBoolean(json, "default"));
	}

	public Item(long id, String name, boolean isDefault) {
		this.id = id;
		this.name = name;
		this.isDefault = isDefault;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		// Stored as one byte, 1 or 0; the reader counts only 1 as true.
		dest.writeByte((byte) (isDefault ? 1 : 0));
	}

	protected Item(Parcel in) {
		id = in.readLong();
		name = in.readString();
		isDefault = in.readByte() == 1;
	}

	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
