/*
 * Models one card movement in the history, built from server JSON or from a Parcel, on top of the
 * fields PfmMotion reads first. The card number, the contactless flag and a BonusInfo are added
 * here, and every bonus and cashback question is passed on to that BonusInfo. Template,
 * payment-system and printed-form features are switched off by returning null, false or 0. The
 * display state is never read from JSON; it is only set through setState or restored from a
 * parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A movement made with a card: the card's number, whether it was a contactless (HCE) payment and
 * the bonuses it brings. It may be compensated by bonuses like an operation of the history.
 */
public class Operation extends PfmMotion implements AdapterOperation {

	protected String cardNum;
	protected boolean hce;
	protected BonusInfo bonusInfo;
	/**
	 * Stays null after the JSON constructor until setState is called; it is carried through
	 * parcels with the other fields.
	 */
	protected State state;

	protected Operation(JSONObject json) {
		super(json);
		cardNum = JsonParser.getNullableString(json, "cardNum");
		hce = JsonParser.getBoolean(json, "hce");
		// A BonusInfo is always created, even when "bonus" is missing or not an object, in which
		// case optJSONObject hands the constructor null; the bonus getters below rely on this
		// field being non-null.
		bonusInfo = new BonusInfo(json.optJSONObject("bonus"));
	}

	public String getCardNum() {
		return cardNum;
	}

	@Override
	public boolean hce() {
		return hce;
	}

	@Override
	public LoyaltySettings getLoyaltySettings(long bankId) {
		return bonusInfo.getLoyaltySettings(bankId);
	}

	@Override
	public Double getBonusAmount() {
		return bonusInfo.getBonusAmount();
	}

	@Override
	public boolean isBonusAvailable() {
		return bonusInfo.isBonusAvailable();
	}

	@Override
	public boolean isBonusCashbackAvailable() {
		return bonusInfo.isBonusCashbackAvailable();
	}

	@Override
	public Double getCashbackAmount() {
		return bonusInfo.getCashbackAmount();
	}

	@Override
	public Double getBonusCashbackAmount() {
		return bonusInfo.getBonusCashbackAmount();
	}

	/**
	 * From here to the template getters, features an operation does not offer are answered with
	 * null, false or 0, so screens treat it as a plain read-only movement.
	 */
	@Override
	public Double getSubAmount() {
		return null;
	}

	@Override
	public Currency getSubCurrency() {
		return null;
	}

	@Override
	public String getPfmIcon() {
		return null;
	}

	@Override
	public boolean canSendPrintedForm() {
		return false;
	}

	@Override
	public boolean canRepeat() {
		return false;
	}

	@Override
	public boolean canAddToFavorite() {
		return false;
	}

	@Override
	public boolean showSecondSum() {
		return false;
	}

	@Override
	public String getSbpId() {
		return null;
	}

	@Override
	public String getSbpOperDateTime() {
		return null;
	}

	@Override
	public long getPfmOperationId() {
		return 0;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
	}

	@Override
	public String getTemplateIconType() {
		return null;
	}

	@Override
	public Long getTemplateId() {
		return null;
	}

	@Override
	public String getTemplateName() {
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields go first, then these four in the order the Parcel constructor reads
		// them; the two must change together.
		super.writeToParcel(dest, flags);
		dest.writeString(cardNum);
		// The flag is written as 1 or 0, and any non-zero byte is read back as true.
		dest.writeByte((byte) (hce ? 1 : 0));
		dest.writeParcelable(bonusInfo, flags);
		dest.writeParcelable(state, flags);
	}

	protected Operation(Parcel in) {
		super(in);
		cardNum = in.readString();
		hce = in.readByte() != 0;
		bonusInfo = in.readParcelable(BonusInfo.class.getClassLoader());
		state = in.readParcelable(State.class.getClassLoader());
	}

	public static final Creator<Operation> CREATOR = new Creator<Operation>() {
		@Override
		public Operation createFromParcel(Parcel in) {
			// Built through the inherited read and cast, so the parcel must hold an Operation or
			// the cast fails.
			return (Operation) read(in);
		}

		@Override
		public Operation[] newArray(int size) {
			return new Operation[size];
		}
	};
}
