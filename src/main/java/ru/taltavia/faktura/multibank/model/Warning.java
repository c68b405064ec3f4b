/*
 * Holds a warning the server returns about an operation: its message, its buttons, and string
 * parameters to send again when the client agrees. parse builds it from JSON, since the
 * no-argument constructor is private, and fills params from every key of the "params" object. The
 * buttons go through ModelLists.list with WarningButton::parse. When parceled, the parameter map
 * travels by Java serialization while the buttons use WarningButton.CREATOR.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A warning of the server about an operation: its text, its buttons and the parameters to send
 * again with the operation once the client agrees.
 */
public class Warning implements Parcelable {

	private String message;
	private ArrayList<WarningButton> buttons;
	private HashMap<String, String> params;

	public static Warning parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		Warning warning = new Warning();
		warning.message = JsonParser.getNullableString(json, "message");
		warning.buttons = ModelLists.list(json.optJSONArray("buttons"), WarningButton::parse);
		// params is always a map, empty when the server sends no "params" object.
		warning.params = new HashMap<>();
		JSONObject params = json.optJSONObject("params");
		if (params != null) {
			// Every key of the object is copied, whatever its value type, with the value read as a
			// nullable string.
			for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
				String key = keys.next();
				warning.params.put(key, JsonParser.getNullableString(params, key));
			}
		}
		return warning;
	}

	private Warning() {
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<WarningButton> getButtons() {
		return buttons;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeTypedList(buttons);
		// HashMap is Serializable, so the whole map goes in one write; the read casts it back
		// without a check, hence the suppression.
		dest.writeSerializable(params);
	}

	@SuppressWarnings("unchecked")
	protected Warning(Parcel in) {
		message = in.readString();
		buttons = in.createTypedArrayList(WarningButton.CREATOR);
		params = (HashMap<String, String>) in.readSerializable();
	}

	public static final Creator<Warning> CREATOR = new Creator<Warning>() {
		@Override
		public Warning createFromParcel(Parcel in) {
			return new Warning(in);
		}

		@Override
		public Warning[] newArray(int size) {
			return new Warning[size];
		}
	};
}
