/*
 * A button of a server warning, with its title and its type both held as integers read from JSON
 * with optInt. It is parceled as two ints, title first, in the same order the Parcel constructor
 * reads them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * A button of a warning: its title and what it does.
 */
public class WarningButton implements Parcelable {

	protected int title;
	protected int type;

	protected WarningButton() {
	}

	protected WarningButton(JSONObject json) {
		// optInt gives 0 when the key is missing or not a number, so a missing title or type reads
		// as 0.
		title = json.optInt("title");
		type = json.optInt("type");
	}

	public static WarningButton parse(JSONObject json) {
		return json == null ? null : new WarningButton(json);
	}


	public int getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The title comes first; the order must match the Parcel constructor.
		dest.writeInt(title);
		dest.writeInt(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected WarningButton(Parcel in) {
		title = in.readInt();
		type = in.readInt();
	}

	public static final Creator<WarningButton> CREATOR = new Creator<WarningButton>() {
		@Override
		public WarningButton createFromParcel(Parcel in) {
			return new WarningButton(in);
		}

		@Override
		public WarningButton[] newArray(int size) {
			return new WarningButton[size];
		}
	};
}
