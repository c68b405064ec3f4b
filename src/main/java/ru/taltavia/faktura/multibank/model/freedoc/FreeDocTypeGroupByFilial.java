/*
 * Holds one branch's id, absId, name and its groups of document types. parse reads the branch from
 * JSON and builds each group through FreeDocTypeGroup.parse, while the Parcel form nests the
 * groups through FreeDocTypeGroup.CREATOR. All fields are final and set once by the private
 * constructor.
 */
package ru.taltavia.faktura.multibank.model.freedoc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.Bank;
import ru.taltavia.faktura.multibank.model.ModelLists;

/**
 * The kinds of free documents of one branch of the bank.
 */
public class FreeDocTypeGroupByFilial implements Parcelable, Bank {

	private final long id;
	private final String absId;
	private final String name;
	private final ArrayList<FreeDocTypeGroup> groups;

	public static FreeDocTypeGroupByFilial parse(JSONObject json) {
		// id is read with getNotNullableLong because it is a primitive long, unlike absId and
		// name, which go through the nullable readers.
		return json == null ? null : new FreeDocTypeGroupByFilial(JsonParser.getNotNullableLong(json, "id"),
				JsonParser.getNullableString(json, "absId"), JsonParser.getNullableString(json, "name"),
				ModelLists.list(json.optJSONArray("groups"), FreeDocTypeGroup::parse));
	}

	private FreeDocTypeGroupByFilial(long id, String absId, String name, ArrayList<FreeDocTypeGroup> groups) {
		this.id = id;
		this.absId = absId;
		this.name = name;
		this.groups = groups;
	}

	public long getId() {
		return id;
	}

	public String getAbsId() {
		return absId;
	}

	public String getName() {
		return name;
	}

	public ArrayList<FreeDocTypeGroup> getGroups() {
		return groups;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as id, absId, name, groups; createFromParcel reads back in the same order, so a
		// new field must sit at the same position in both.
		dest.writeLong(id);
		dest.writeString(absId);
		dest.writeString(name);
		dest.writeTypedList(groups);
	}

	public static final Creator<FreeDocTypeGroupByFilial> CREATOR = new Creator<FreeDocTypeGroupByFilial>() {
		@Override
		public FreeDocTypeGroupByFilial createFromParcel(Parcel in) {
			// The two readString calls give absId, then name, since Java evaluates arguments from
			// left to right.
			return new FreeDocTypeGroupByFilial(in.readLong(), in.readString(), in.readString(),
					in.createTypedArrayList(FreeDocTypeGroup.CREATOR));
		}

		@Override
		public FreeDocTypeGroupByFilial[] newArray(int size) {
			return new FreeDocTypeGroupByFilial[size];
		}
	};
}
