/*
 * Models one card of an account as a PayProduct, read from the server's JSON and passed between
 * components as a Parcelable. The JSON constructor fills the card's data and feature flags,
 * several of them under keys that differ from the field names. The owning account later links
 * itself through attach, which also sets the bank id when none was given. Status turns the raw
 * status text into a display state, and getLoyaltySettings looks up the loyalty programme through
 * BanksHelper. writeToParcel and the Parcel constructor move the same fields in one fixed order
 * after the PayProduct part, and account and limit are not parcelled.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import ru.taltavia.faktura.multibank.R;
import java.util.ArrayList;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;

/**
 * A card of an account.
 */
public class Card extends PayProduct {

	/**
	 * Id of the owning account; together with auxInfoCode it identifies the card in equalIds.
	 */
	protected long accountId;
	protected String auxInfoCode;
	protected String number;
	protected String first4Pan;
	protected String last4Pan;
	protected String cardHolderName;
	/**
	 * Expiry date as text, read from the "expireDate" key and also returned by getNextDate.
	 */
	protected String expireDateForCard;
	protected String detailName;
	protected Currency currency;
	/**
	 * Card balance, read from the "balance" key and boxed so that it can be null.
	 */
	protected Double totalSum;
	protected Double actualBonusBalance;
	protected Double bonusBalanceOnList;
	protected String iconName;
	protected boolean haveCardLogo;
	protected boolean virtual;
	protected boolean digitalCard;
	/**
	 * Raw status text from the "status" key; getStatus maps it to a Status.
	 */
	protected String statusName;
	/**
	 * Raw payment-system text, passed to CardType.getCardType by getType.
	 */
	protected String paySystem;
	/**
	 * Boxed so that a card without a loyalty id can hold null, in which case getLoyaltySettings
	 * returns null.
	 */
	protected Long loyaltyId;
	protected boolean canChooseBonusCategories;
	protected boolean canChooseBonusTransfer;
	protected boolean availableOnlineCashback;
	protected boolean availablePersonalLoyaltyCabinet;
	protected boolean bonusAvailable;
	protected boolean canLock;
	protected boolean canUnlock;
	protected boolean cardReissueEnabled;
	protected boolean cashWithdrawalByQrCode;
	protected boolean changePinEnabledByRequestOrUrl;
	protected boolean digitalCardAttributesEnabled;
	protected boolean setVisaAlias;
	protected boolean showLimitsAndTransScheme;
	protected boolean showTransSchemes;
	protected ArrayList<AccountCode> codes;
	/**
	 * Tokens are kept as strings; setAndroidPayTokens replaces this list with a copy.
	 */
	protected ArrayList<String> androidPayTokens;

	/**
	 * Leaves every flag false and every reference null.
	 */
	public Card() {
	}

	protected Card(JSONObject json) {
		super(json);
		accountId = JsonParser.getNotNullableLong(json, "accountId");
		auxInfoCode = JsonParser.getNullableString(json, "auxInfoCode");
		number = JsonParser.getNullableString(json, "number");
		first4Pan = JsonParser.getNullableString(json, "first4Pan");
		last4Pan = JsonParser.getNullableString(json, "last4Pan");
		cardHolderName = JsonParser.getNullableString(json, "cardHolderName");
		expireDateForCard = JsonParser.getNullableString(json, "expireDate");
		detailName = JsonParser.getNullableString(json, "detailName");
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		totalSum = JsonParser.getNullableDouble(json, "balance");
		actualBonusBalance = JsonParser.getNullableDouble(json, "actualBonusBalance");
		bonusBalanceOnList = JsonParser.getNullableDouble(json, "bonusBalanceOnList");
		iconName = JsonParser.getNullableString(json, "iconName");
		haveCardLogo = JsonParser.getBoolean(json, "haveCardLogo");
		virtual = JsonParser.getBoolean(json, "virtual");
		digitalCard = JsonParser.getBoolean(json, "digitalCard");
		statusName = JsonParser.getNullableString(json, "status");
		paySystem = JsonParser.getNullableString(json, "paySystem");
		loyaltyId = JsonParser.getNullableLong(json, "loyaltyId");
		canChooseBonusCategories = JsonParser.getBoolean(json, "canChooseBonusCategories");
		canChooseBonusTransfer = JsonParser.getBoolean(json, "canChooseBonusTransfer");
		availableOnlineCashback = JsonParser.getBoolean(json, "availableOnlineCashback");
		availablePersonalLoyaltyCabinet = JsonParser.getBoolean(json, "availablePersonalLoyaltyCabinet");
		bonusAvailable = JsonParser.getBoolean(json, "bonusAvailable");
		canLock = JsonParser.getBoolean(json, "canLock");
		canUnlock = JsonParser.getBoolean(json, "canUnlock");
		cardReissueEnabled = JsonParser.getBoolean(json, "cardReissueEnabled");
		cashWithdrawalByQrCode = JsonParser.getBoolean(json, "cashWithdrawalByQrCode");
		changePinEnabledByRequestOrUrl = JsonParser.getBoolean(json, "changePinEnabledByRequestOrUrl");
		digitalCardAttributesEnabled = JsonParser.getBoolean(json, "digitalCardAttributesEnabled");
		setVisaAlias = JsonParser.getBoolean(json, "setVisaAlias");
		showLimitsAndTransScheme = JsonParser.getBoolean(json, "showLimitsAndTransScheme");
		showTransSchemes = JsonParser.getBoolean(json, "showTransSchemes");
		codes = ModelLists.list(json.optJSONArray("codes"), AccountCode::parse);
		androidPayTokens = ModelLists.strings(json.optJSONArray("androidPayTokens"));
	}

	public static Card parse(JSONObject json) {
		return json == null ? null : new Card(json);
	}

	public long getAccountId() {
		return accountId;
	}

	public String getAuxInfoCode() {
		return auxInfoCode;
	}

	public String getNumber() {
		return number;
	}

	public String getFirst4Pan() {
		return first4Pan;
	}

	public String getLast4Pan() {
		return last4Pan;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getExpireDateForCard() {
		return expireDateForCard;
	}

	public String getDetailName() {
		return detailName;
	}

	public Currency getCurrency() {
		return currency;
	}

	public Double getTotalSum() {
		return totalSum;
	}

	public Double getActualBonusBalance() {
		return actualBonusBalance;
	}

	public Double getBonusBalanceOnList() {
		return bonusBalanceOnList;
	}

	public String getIconName() {
		return iconName;
	}

	public boolean isHaveCardLogo() {
		return haveCardLogo;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public boolean isDigitalCard() {
		return digitalCard;
	}

	public Long getLoyaltyId() {
		return loyaltyId;
	}

	public boolean isAvailableOnlineCashback() {
		return availableOnlineCashback;
	}

	public boolean isAvailablePersonalLoyaltyCabinet() {
		return availablePersonalLoyaltyCabinet;
	}

	public boolean isBonusAvailable() {
		return bonusAvailable;
	}

	public boolean isCardReissueEnabled() {
		return cardReissueEnabled;
	}

	public boolean isCashWithdrawalByQrCode() {
		return cashWithdrawalByQrCode;
	}

	public boolean isChangePinEnabledByRequestOrUrl() {
		return changePinEnabledByRequestOrUrl;
	}

	public boolean isDigitalCardAttributesEnabled() {
		return digitalCardAttributesEnabled;
	}

	public boolean isShowLimitsAndTransScheme() {
		return showLimitsAndTransScheme;
	}

	public boolean isShowTransSchemes() {
		return showTransSchemes;
	}

	public ArrayList<AccountCode> getCodes() {
		return codes;
	}

	public ArrayList<String> getAndroidPayTokens() {
		return androidPayTokens;
	}

	/** the account and the limit the card belongs to (set by the account) */
	protected transient Account account;
	protected transient Limit limit;

	/**
	 * The state of a card.
	 */
	public enum Status {
		/**
		 * Each constant carries a drawable, a colour and a string resource; WORK has 0 as its
		 * text, meaning no extra hint.
		 */
		WORK(R.drawable.ic_card_status_work, R.color.core_status_success, 0),
		BLOCKED(R.drawable.ic_card_status_blocked, R.color.core_status_hold, R.string.core_card_blocked),
		CLOSE(R.drawable.ic_card_status_close, R.color.core_status_error, R.string.core_card_closed);

		private final int icon;
		private final int color;
		private final int hintExtra;

		Status(int icon, int color, int hintExtra) {
			this.icon = icon;
			this.color = color;
			this.hintExtra = hintExtra;
		}

		public int getIcon() {
			return icon;
		}

		public int getColor() {
			return color;
		}

		/**
		 * Returns the same colour resource as getColor.
		 */
		public int getColorDetail() {
			return color;
		}

		/**
		 * The text telling the state (a string resource; 0 for a working card).
		 */
		public int getHintExtra() {
			return hintExtra;
		}

		/**
		 * The text shown under the card in the lists (a string resource; 0 for a working card).
		 */
		public int getHint() {
			// Returns the same resource as getHintExtra.
			return hintExtra;
		}

		/**
		 * Matches the text to a constant name ignoring case, so "blocked" gives BLOCKED. A null
		 * status counts as WORK, while any other unknown text, such as "frozen", counts as
		 * BLOCKED.
		 */
		static Status of(String name) {
			for (Status status : values()) {
				if (status.name().equalsIgnoreCase(name)) {
					return status;
				}
			}
			return name == null ? WORK : BLOCKED;
		}
	}

	@Override
	public int getProductType() {
		return TYPE_CARD;
	}

	@Override
	public int getPayType() {
		return PAY_TYPE_CARD;
	}

	public Status getStatus() {
		// Recomputed from statusName on each call; a card without a status is reported as WORK.
		return Status.of(statusName);
	}

	public boolean isActive() {
		// Only WORK is active; BLOCKED, CLOSE and any unknown non-null status are not.
		return getStatus() == Status.WORK;
	}

	public CardType getType() {
		return CardType.getCardType(paySystem);
	}

	@Override
	public Account getAccount() {
		return account;
	}

	public Limit getLimit() {
		return limit;
	}

	/**
	 * Links the card to its account and limit. A bank id of 0 is taken as unset and replaced by
	 * the account's, so account must not be null in that case. Neither link is written to a
	 * Parcel, so a card read back from one has a null account and limit until attach runs again;
	 * being package-private, attach can be called only from this package.
	 */
	void attach(Account account, Limit limit) {
		this.account = account;
		this.limit = limit;
		if (bankId == 0) {
			bankId = account.getBankId();
		}
	}

	public boolean canChooseBonusCategories() {
		return canChooseBonusCategories;
	}

	public boolean canChooseBonusTransfer() {
		return canChooseBonusTransfer;
	}

	public boolean isCanLock() {
		return canLock;
	}

	public boolean isCanUnlock() {
		return canUnlock;
	}

	public boolean isSetVisaAlias() {
		return setVisaAlias;
	}

	public boolean emptyBonusBalance() {
		// True for a missing balance and for exactly zero; the Double is unboxed for the
		// comparison only after the null check has passed.
		return actualBonusBalance == null || actualBonusBalance == 0d;
	}

	public LoyaltySettings getLoyaltySettings(long bankId) {
		BankSettings settings = BanksHelper.getBankSettings(bankId);
		// Returns null when BanksHelper has no settings for bankId or the card has no loyalty id;
		// the bankId argument is used, not the card's own bank id.
		return settings == null || loyaltyId == null ? null : settings.getLoyaltySettingsById(loyaltyId);
	}

	public void setAndroidPayTokens(java.util.List<String> tokens) {
		// Null gives an empty list, and a given list is copied, so later changes to the caller's
		// list do not reach the card.
		androidPayTokens = tokens == null ? new ArrayList<String>() : new ArrayList<>(tokens);
	}

	public boolean equalIds(Card other) {
		// Cards match on account id and auxInfoCode, where two null codes count as equal; a null
		// other gives false.
		return other != null && TextUtils.equals(other.auxInfoCode, auxInfoCode) && other.accountId == accountId;
	}

	@Override
	public String getPayName() {
		// Appends the last four digits after the name: name "Salary" and last4Pan "1234" give
		// "Salary •• 1234", and without the digits only the name is returned.
		return TextUtils.isEmpty(last4Pan) ? getName() : getName() + " •• " + last4Pan;
	}

	@Override
	public String getNextDate(Context context, Double nextSum) {
		// Both arguments are ignored; the next date of a card is its expiry text.
		return expireDateForCard;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// PayProduct fields go first, matching super(in), and every later write must keep its
		// place among the Parcel constructor's reads.
		super.writeToParcel(dest, flags);
		dest.writeLong(accountId);
		dest.writeString(auxInfoCode);
		dest.writeString(number);
		dest.writeString(first4Pan);
		dest.writeString(last4Pan);
		dest.writeString(cardHolderName);
		dest.writeString(expireDateForCard);
		dest.writeString(detailName);
		dest.writeParcelable(currency, flags);
		// Boxed values use writeValue so that null survives the trip.
		dest.writeValue(totalSum);
		dest.writeValue(actualBonusBalance);
		dest.writeValue(bonusBalanceOnList);
		dest.writeString(iconName);
		dest.writeByte((byte) (haveCardLogo ? 1 : 0));
		dest.writeByte((byte) (virtual ? 1 : 0));
		dest.writeByte((byte) (digitalCard ? 1 : 0));
		dest.writeString(statusName);
		dest.writeString(paySystem);
		dest.writeValue(loyaltyId);
		dest.writeByte((byte) (canChooseBonusCategories ? 1 : 0));
		dest.writeByte((byte) (canChooseBonusTransfer ? 1 : 0));
		dest.writeByte((byte) (availableOnlineCashback ? 1 : 0));
		dest.writeByte((byte) (availablePersonalLoyaltyCabinet ? 1 : 0));
		dest.writeByte((byte) (bonusAvailable ? 1 : 0));
		dest.writeByte((byte) (canLock ? 1 : 0));
		dest.writeByte((byte) (canUnlock ? 1 : 0));
		dest.writeByte((byte) (cardReissueEnabled ? 1 : 0));
		dest.writeByte((byte) (cashWithdrawalByQrCode ? 1 : 0));
		dest.writeByte((byte) (changePinEnabledByRequestOrUrl ? 1 : 0));
		dest.writeByte((byte) (digitalCardAttributesEnabled ? 1 : 0));
		dest.writeByte((byte) (setVisaAlias ? 1 : 0));
		dest.writeByte((byte) (showLimitsAndTransScheme ? 1 : 0));
		dest.writeByte((byte) (showTransSchemes ? 1 : 0));
		// writeTypedList and writeStringList write a null list so that it is read back as null.
		dest.writeTypedList(codes);
		dest.writeStringList(androidPayTokens);
	}

	protected Card(Parcel in) {
		super(in);
		accountId = in.readLong();
		auxInfoCode = in.readString();
		number = in.readString();
		first4Pan = in.readString();
		last4Pan = in.readString();
		cardHolderName = in.readString();
		expireDateForCard = in.readString();
		detailName = in.readString();
		currency = in.readParcelable(Currency.class.getClassLoader());
		// readValue returns the boxed Double, or null, exactly as it was written.
		totalSum = (Double) in.readValue(Card.class.getClassLoader());
		actualBonusBalance = (Double) in.readValue(Card.class.getClassLoader());
		bonusBalanceOnList = (Double) in.readValue(Card.class.getClassLoader());
		iconName = in.readString();
		haveCardLogo = in.readByte() == 1;
		virtual = in.readByte() == 1;
		digitalCard = in.readByte() == 1;
		statusName = in.readString();
		paySystem = in.readString();
		loyaltyId = (Long) in.readValue(Card.class.getClassLoader());
		canChooseBonusCategories = in.readByte() == 1;
		canChooseBonusTransfer = in.readByte() == 1;
		availableOnlineCashback = in.readByte() == 1;
		availablePersonalLoyaltyCabinet = in.readByte() == 1;
		bonusAvailable = in.readByte() == 1;
		canLock = in.readByte() == 1;
		canUnlock = in.readByte() == 1;
		cardReissueEnabled = in.readByte() == 1;
		cashWithdrawalByQrCode = in.readByte() == 1;
		changePinEnabledByRequestOrUrl = in.readByte() == 1;
		digitalCardAttributesEnabled = in.readByte() == 1;
		setVisaAlias = in.readByte() == 1;
		showLimitsAndTransScheme = in.readByte() == 1;
		showTransSchemes = in.readByte() == 1;
		// Codes are rebuilt with the AccountCode creator, and a list written as null reads back as
		// null.
		codes = in.createTypedArrayList(AccountCode.CREATOR);
		androidPayTokens = in.createStringArrayList();
	}

	public static final Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
