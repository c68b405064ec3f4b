package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A button of a warning: its title and what it does.
 */
public class WarningButton implements Parcelable {

	protected String title;
	protected String type;

	protected WarningButton() {
	}

	protected WarningButton(JSONObject json) {
		title = JsonParser.getNullableString(json, "title");
		type = JsonParser.getNullableString(json, "type");
	}

	public static WarningButton parse(JSONObject json) {
		return json == null ? null : new WarningButton(json);
	}


	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected WarningButton(Parcel in) {
		title = in.readString();
		type = in.readString();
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
