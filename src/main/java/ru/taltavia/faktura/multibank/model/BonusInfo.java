/*
 * Holds the bonus figures of one operation, read from JSON and passed on as a Parcelable. The
 * amounts are boxed, so a missing value stays null, while the two availability flags are plain
 * booleans. getLoyaltySettings joins the stored loyalty id with the bank's settings from
 * BanksHelper to find the programme's settings.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;

/**
 * The bonuses of an operation: points and cashback of the loyalty programme.
 */
public class BonusInfo implements Parcelable {

	protected Long loyaltyId;
	protected Double bonusAmount;
	protected boolean bonusAvailable;
	protected boolean bonusCashbackAvailable;
	protected Double cashbackAmount;
	protected Double bonusCashbackAmount;

	protected BonusInfo() {
	}

	public BonusInfo(JSONObject json) {
		// A null object leaves every amount and the loyalty id null and both flags false, instead
		// of failing.
		if (json == null) {
			return;
		}
		loyaltyId = JsonParser.getNullableLong(json, "loyaltyId");
		bonusAmount = JsonParser.getNullableDouble(json, "bonusAmount");
		bonusAvailable = JsonParser.getBoolean(json, "bonusAvailable");
		bonusCashbackAvailable = JsonParser.getBoolean(json, "bonusCashbackAvailable");
		cashbackAmount = JsonParser.getNullableDouble(json, "cashbackAmount");
		bonusCashbackAmount = JsonParser.getNullableDouble(json, "bonusCashbackAmount");
	}


	public Long getLoyaltyId() {
		return loyaltyId;
	}

	public Double getBonusAmount() {
		return bonusAmount;
	}

	public boolean isBonusAvailable() {
		return bonusAvailable;
	}

	public boolean isBonusCashbackAvailable() {
		return bonusCashbackAvailable;
	}

	public Double getCashbackAmount() {
		return cashbackAmount;
	}

	public Double getBonusCashbackAmount() {
		return bonusCashbackAmount;
	}

	public LoyaltySettings getLoyaltySettings(long bankId) {
		BankSettings settings = BanksHelper.getBankSettings(bankId);
		// Returns null when the bank has no settings or no loyalty id was sent; otherwise the
		// settings object does the lookup. Example: a bankId with no settings gives null whatever
		// loyaltyId holds.
		return settings == null || loyaltyId == null ? null : settings.getLoyaltySettingsById(loyaltyId);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nullable values go through writeValue and are read back in the same order with
		// readValue, and the flags are single bytes where only 1 means true.
		dest.writeValue(loyaltyId);
		dest.writeValue(bonusAmount);
		dest.writeByte((byte) (bonusAvailable ? 1 : 0));
		dest.writeByte((byte) (bonusCashbackAvailable ? 1 : 0));
		dest.writeValue(cashbackAmount);
		dest.writeValue(bonusCashbackAmount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected BonusInfo(Parcel in) {
		loyaltyId = (Long) in.readValue(BonusInfo.class.getClassLoader());
		bonusAmount = (Double) in.readValue(BonusInfo.class.getClassLoader());
		bonusAvailable = in.readByte() == 1;
		bonusCashbackAvailable = in.readByte() == 1;
		cashbackAmount = (Double) in.readValue(BonusInfo.class.getClassLoader());
		bonusCashbackAmount = (Double) in.readValue(BonusInfo.class.getClassLoader());
	}

	public static final Creator<BonusInfo> CREATOR = new Creator<BonusInfo>() {
		@Override
		public BonusInfo createFromParcel(Parcel in) {
			return new BonusInfo(in);
		}

		@Override
		public BonusInfo[] newArray(int size) {
			return new BonusInfo[size];
		}
	};
}
