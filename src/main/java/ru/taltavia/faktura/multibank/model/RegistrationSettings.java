/*
 * Holds the server's registration options, built only by parse through the private constructor or
 * restored from a Parcel. The flags tell whether registration is allowed, which ways (card,
 * account number, passport, fast) are available and which fields the form shows. getAgreement
 * gives the agreement text. The eight flags travel as one boolean array, followed by the
 * agreement.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * How a new client may register: by card, account or passport, which fields the form asks for and
 * the agreement to accept.
 */
public class RegistrationSettings implements Parcelable {

	private boolean canRegister;
	private boolean registrationByCard;
	private boolean registrationByAccNumber;
	private boolean registrationByPassport;
	private boolean fastRegistration;
	private boolean showPhone;
	private boolean showEmail;
	private boolean useKeyword;
	private String agreement;

	/**
	 * Every field is set here, since the private constructor leaves them at false and null.
	 */
	public static RegistrationSettings parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		RegistrationSettings settings = new RegistrationSettings();
		settings.canRegister = JsonParser.getBoolean(json, "canRegister");
		settings.registrationByCard = JsonParser.getBoolean(json, "registrationByCard");
		settings.registrationByAccNumber = JsonParser.getBoolean(json, "registrationByAccNumber");
		settings.registrationByPassport = JsonParser.getBoolean(json, "registrationByPassport");
		settings.fastRegistration = JsonParser.getBoolean(json, "fastRegistration");
		settings.showPhone = JsonParser.getBoolean(json, "showPhone");
		settings.showEmail = JsonParser.getBoolean(json, "showEmail");
		settings.useKeyword = JsonParser.getBoolean(json, "useKeyword");
		settings.agreement = JsonParser.getNullableString(json, "agreement");
		return settings;
	}

	/**
	 * Private, so instances come only from parse or the Parcel constructor.
	 */
	private RegistrationSettings() {
	}

	public boolean canRegister() {
		return canRegister;
	}

	public boolean isRegistrationByCard() {
		return registrationByCard;
	}

	public boolean isRegistrationByAccNumber() {
		return registrationByAccNumber;
	}

	public boolean isRegistrationByPassport() {
		return registrationByPassport;
	}

	public boolean isFastRegistration() {
		return fastRegistration;
	}

	public boolean isShowPhone() {
		return showPhone;
	}

	public boolean isShowEmail() {
		return showEmail;
	}

	public boolean isUseKeyword() {
		return useKeyword;
	}

	public String getAgreement() {
		return agreement;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each flag's index in this array is its position in the Parcel constructor: canRegister
		// is 0 and useKeyword is 7. Adding a flag means growing both arrays and keeping the same
		// order.
		dest.writeBooleanArray(new boolean[]{canRegister, registrationByCard, registrationByAccNumber,
				registrationByPassport, fastRegistration, showPhone, showEmail, useKeyword});
		dest.writeString(agreement);
	}

	protected RegistrationSettings(Parcel in) {
		// The length must be the eight written by writeToParcel for readBooleanArray to fill it.
		boolean[] flags = new boolean[8];
		in.readBooleanArray(flags);
		canRegister = flags[0];
		registrationByCard = flags[1];
		registrationByAccNumber = flags[2];
		registrationByPassport = flags[3];
		fastRegistration = flags[4];
		showPhone = flags[5];
		showEmail = flags[6];
		useKeyword = flags[7];
		// The agreement is read after the flags because it is written after them.
		agreement = in.readString();
	}

	public static final Creator<RegistrationSettings> CREATOR = new Creator<RegistrationSettings>() {
		@Override
		public RegistrationSettings createFromParcel(Parcel in) {
			return new RegistrationSettings(in);
		}

		@Override
		public RegistrationSettings[] newArray(int size) {
			return new RegistrationSettings[size];
		}
	};
}
