/*
 * Holds one named group of document types, each an Item, parsed from a JSON object with "name" and
 * "types". Both fields are fixed at construction, and the JSON factory and CREATOR go through the
 * same private constructor, so a group rebuilt from a Parcel has the same shape as one parsed from
 * JSON.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.ModelLists;

/**
 * A group of the kinds of free documents the client may send to the bank.
 */
public class FreeDocTypeGroup implements Parcelable {

	private final String name;
	private final ArrayList<Item> types;

	public static FreeDocTypeGroup parse(JSONObject json) {
		// A null object gives a null group; a missing "types" array reaches ModelLists.list as
		// null, since optJSONArray returns null then.
		return json == null ? null : new FreeDocTypeGroup(JsonParser.getNullableString(json, "name"),
				ModelLists.list(json.optJSONArray("types"), Item::parse));
	}

	private FreeDocTypeGroup(String name, ArrayList<Item> types) {
		this.name = name;
		this.types = types;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Item> getTypes() {
		return types;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(types);
	}

	public static final Creator<FreeDocTypeGroup> CREATOR = new Creator<FreeDocTypeGroup>() {
		@Override
		public FreeDocTypeGroup createFromParcel(Parcel in) {
			// Reads name, then types, the order writeToParcel writes them.
			return new FreeDocTypeGroup(in.readString(), in.createTypedArrayList(Item.CREATOR));
		}

		@Override
		public FreeDocTypeGroup[] newArray(int size) {
			return new FreeDocTypeGroup[size];
		}
	};
}
