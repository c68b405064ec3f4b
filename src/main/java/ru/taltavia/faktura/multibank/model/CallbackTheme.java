/*
 * A call-back subject that extends a plain choice with the bank's comment text. Its id and name go
 * to SelectItem. In a Parcel the SelectItem part comes first and the comment last, and the Parcel
 * constructor reads in that order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * A subject the client may choose for a call back, with the bank's comment on it.
 */
public class CallbackTheme extends SelectItem {
	protected String comment;

	protected CallbackTheme(JSONObject json) {
		super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
		comment = JsonParser.getNullableString(json, "comment");
	}

	public static CallbackTheme parse(JSONObject json) {
		// A null object gives null, which CallBackForm uses to skip such entries.
		return json == null ? null : new CallbackTheme(json);
	}

	public String getComment() {
		return comment;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(comment);
	}

	protected CallbackTheme(Parcel in) {
		super(in);
		comment = in.readString();
	}

	public static final Creator<CallbackTheme> CREATOR = new Creator<CallbackTheme>() {
		@Override
		public CallbackTheme createFromParcel(Parcel in) {
			return new CallbackTheme(in);
		}

		@Override
		public CallbackTheme[] newArray(int size) {
			return new CallbackTheme[size];
		}
	};
}
