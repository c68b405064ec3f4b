/*
 * Models one bank entry, parsed from JSON or passed through a Parcel, adding to BankDetails an id,
 * an optional network id, a main-branch flag, settings, an own e-mail and a push-notification
 * state. Both constructors call the superclass first, so its fields come before these in the
 * Parcel. Identity is the id alone: equals and hashCode ignore every other field. The nested
 * PushState decides what canManagePush and mayRegisterForNotifications report, and
 * registerForNotifications moves it to ENABLED.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

public class BankInfo extends BankDetails implements Bank {
	/**
	 * Defaults to UNAVAILABLE, which the no-arg constructor keeps, so such an instance reports
	 * canManagePush() false.
	 */
	private PushState pushState = PushState.UNAVAILABLE;
	private BankSettings settings;
	private long id;
	private Long network;
	private boolean mainBranch;
	private String ownEmail;

	public BankInfo() {
	}

	protected BankInfo(JSONObject data) {
		super(data);
		id = JsonParser.getNotNullableLong(data, "id");
		network = JsonParser.getNullableLong(data, "network");
		mainBranch = JsonParser.getBoolean(data, "mainBranch");
		settings = BankSettings.parse(data.optJSONObject("settings"));
		pushState = PushState.getPushState(JsonParser.getNullableString(data, "pushState"));
		// creditFormMode sits inside the "settings" object but is read here and applied to the
		// settings parsed just above, so this step needs "settings" to have produced a non-null
		// BankSettings.
		String creditFormModeRaw = JsonParser.getNullableString(data.optJSONObject("settings"), "creditFormMode");
		settings.setCreditFormMode(BankSettings.CreditFormMode.getCreditFormMode(creditFormModeRaw));
		ownEmail = JsonParser.getNullableString(data, "ownEmail");
	}

	protected BankInfo(Parcel in) {
		super(in);
		id = in.readLong();
		// network may be null, so it is written with writeValue and read with readValue, which
		// keep null, then cast to Long.
		network = (Long) in.readValue(null);
		mainBranch = in.readByte() == 1;
		settings = in.readParcelable(BankSettings.class.getClassLoader());
		ownEmail = in.readString();
		// pushState travels as its enum name; a null state is written as null and reads back as
		// UNAVAILABLE through getPushState.
		pushState = PushState.getPushState(in.readString());
	}

	public static BankInfo parse(JSONObject data) {
		if (data == null) {
			return null;
		}

		return new BankInfo(data);
	}

	@Override
	public long getId() {
		return id;
	}

	public boolean isMainBranch() {
		return mainBranch;
	}

	public void setMainBranch(boolean mainBranch) {
		this.mainBranch = mainBranch;
	}

	public Long getNetwork() {
		return network;
	}

	public void setNetwork(Long network) {
		this.network = network;
	}

	public void setId(long id) {
		this.id = id;
	}

	public BankSettings getSettings() {
		return settings;
	}

	public void setSettings(BankSettings settings) {
		this.settings = settings;
	}

	public String getOwnEmail() {
		return ownEmail;
	}

	public boolean canManagePush() {
		return pushState != null && pushState != PushState.UNAVAILABLE;
	}

	public boolean mayRegisterForNotifications() {
		// True only for NONE and REGISTERED; after registerForNotifications sets ENABLED this
		// returns false, while canManagePush stays true.
		return pushState == PushState.NONE || pushState == PushState.REGISTERED;
	}

	public void registerForNotifications() {
		pushState = PushState.ENABLED;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BankInfo)) return false;
		BankInfo bankInfo = (BankInfo) o;
		return id == bankInfo.id;
	}

	@Override
	public int hashCode() {
		// Narrows the id to int; equal ids always give equal hashes, which is what equals needs.
		return (int) id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields are written first, matching the super(in) call in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeLong(id);
		dest.writeValue(network);
		dest.writeByte((byte) (mainBranch ? 1 : 0));
		dest.writeParcelable(settings, flags);
		dest.writeString(ownEmail);
		dest.writeString(pushState == null ? null : pushState.name());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BankInfo> CREATOR = new Parcelable.Creator<BankInfo>() {
		@Override
		public BankInfo createFromParcel(Parcel in) {
			return new BankInfo(in);
		}

		@Override
		public BankInfo[] newArray(int size) {
			return new BankInfo[size];
		}
	};

	public enum PushState {
		UNAVAILABLE,
		NONE,
		REGISTERED,
		ENABLED;


		/**
		 * Matches raw against each constant's name exactly and case-sensitively, e.g. "REGISTERED"
		 * gives REGISTERED, while "registered", null, "" or any unknown value gives UNAVAILABLE.
		 */
		public static PushState getPushState(String raw) {
			if (TextUtils.isEmpty(raw)) {
				return PushState.UNAVAILABLE;
			} else {
				for (PushState push : PushState.values()) {
					if (raw.equals(push.toString())) {
						return push;
					}
				}
			}
			return PushState.UNAVAILABLE;
		}
	}
}
