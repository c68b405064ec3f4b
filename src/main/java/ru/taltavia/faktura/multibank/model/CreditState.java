/*
 * Holds the state of a credit application read from JSON: the bank's own name and date for it,
 * plus a code matched against a fixed set of constants. The code is parcelled by its name and
 * looked up again on reading. Each constant supplies the colour, icon and text resources used to
 * show the state.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The state of a credit application as the bank names it, with the date it was reached.
 */
public class CreditState implements Parcelable {

	protected String name;
	protected String date;
	protected ApplicationStateCode code;

	protected CreditState(JSONObject json) {
		name = JsonParser.getNullableString(json, "name");
		date = JsonParser.getNullableString(json, "date");
		// An unknown or missing code leaves code null while name and date are still kept, so those
		// remain available for states this enum does not list.
		code = ApplicationStateCode.getCode(JsonParser.getNullableString(json, "code"));
	}

	public static CreditState parse(JSONObject json) {
		return json == null ? null : new CreditState(json);
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public ApplicationStateCode getCode() {
		return code;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(date);
		// Writing the name rather than the ordinal keeps the parcel readable if constants are
		// added or reordered; a null code stays null.
		dest.writeString(code == null ? null : code.name());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditState(Parcel in) {
		name = in.readString();
		date = in.readString();
		code = ApplicationStateCode.getCode(in.readString());
	}

	public static final Creator<CreditState> CREATOR = new Creator<CreditState>() {
		@Override
		public CreditState createFromParcel(Parcel in) {
			return new CreditState(in);
		}

		@Override
		public CreditState[] newArray(int size) {
			return new CreditState[size];
		}
	};

	/**
	 * Where the application is: its colour, icon and the text shown for it.
	 */
	public enum ApplicationStateCode {
		/**
		 * Each constant pairs a colour, a drawable and a string resource; the waiting, success and
		 * error states share their colours.
		 */
		NEW(R.color.core_status_hold, R.drawable.ic_card_status_blocked, R.string.credit_state_new),
		IN_PROGRESS(R.color.core_status_hold, R.drawable.ic_card_status_blocked, R.string.credit_state_in_progress),
		APPROVED(R.color.core_status_success, R.drawable.ic_approved, R.string.credit_state_approved),
		ISSUED(R.color.core_status_success, R.drawable.ic_card_status_work, R.string.credit_state_issued),
		REJECTED(R.color.core_status_error, R.drawable.ic_card_status_close, R.string.credit_state_rejected),
		CANCELED(R.color.core_status_error, R.drawable.ic_card_status_close, R.string.credit_state_canceled);

		private final int color;
		private final int res;
		private final int text;

		ApplicationStateCode(int color, int res, int text) {
			this.color = color;
			this.res = res;
			this.text = text;
		}

		/**
		 * Match on the exact enum name; null, empty or unknown codes give null.
		 */
		public static ApplicationStateCode getCode(String code) {
			if (code != null) {
				for (ApplicationStateCode value : values()) {
					if (value.name().equals(code)) {
						return value;
					}
				}
			}
			return null;
		}

		public int getColor() {
			return color;
		}

		public int getRes() {
			return res;
		}

		/**
		 * The text is resolved on each call through the application context, so it follows the
		 * current resources rather than being fixed at parse time.
		 */
		public String getTextStatus() {
			return FakturaApp.getContext().getString(text);
		}
	}
}
