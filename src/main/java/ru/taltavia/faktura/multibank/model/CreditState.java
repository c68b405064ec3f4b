package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The state of a credit application: its name, date and kind (with its icon and colour).
 */
public class CreditState implements Parcelable {

	/**
	 * The kinds of states of an application.
	 */
	public enum ApplicationStateCode {
		IN_PROGRESS(R.drawable.ic_card_status_blocked, R.color.core_status_hold),
		APPROVED(R.drawable.ic_card_status_work, R.color.core_status_success),
		ISSUED(R.drawable.ic_card_status_work, R.color.core_status_success),
		REJECTED(R.drawable.ic_card_status_close, R.color.core_status_error),
		CANCELLED(R.drawable.ic_card_status_close, R.color.core_status_error);

		private final int res;
		private final int color;

		ApplicationStateCode(int res, int color) {
			this.res = res;
			this.color = color;
		}

		public int getRes() {
			return res;
		}

		public int getColor() {
			return color;
		}

		static ApplicationStateCode of(String code) {
			for (ApplicationStateCode value : values()) {
				if (value.name().equalsIgnoreCase(code)) {
					return value;
				}
			}
			return null;
		}
	}

	private String name;
	private String date;
	private String code;

	public static CreditState parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		CreditState state = new CreditState();
		state.name = JsonParser.getNullableString(json, "name");
		state.date = JsonParser.getNullableString(json, "date");
		state.code = JsonParser.getNullableString(json, "code");
		return state;
	}

	private CreditState() {
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public ApplicationStateCode getCode() {
		return ApplicationStateCode.of(code);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(date);
		dest.writeString(code);
	}

	protected CreditState(Parcel in) {
		name = in.readString();
		date = in.readString();
		code = in.readString();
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
}
