/*
 * Models a client account parsed from the server's JSON: scalar fields, limits that each hold
 * cards, requisite codes, permissions, per-operation settings and an optional loan. After parsing
 * or unparcelling, attachCards links every card back to this account and its limit. The count of
 * shown cards is kept in activeCards and recomputed by defineExistenceHiddenCards. Most lookups
 * walk the limits and then their cards. Parcelling writes the fields in a fixed order that the
 * Parcel constructor reads back in the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An account of the client with its cards (grouped by the limits they share).
 */
public class Account extends PayProduct {

	/** account numbers of card accounts of credit cards begin so */
	private static final String CRD_PREFIX = "CRD";

	private String number;
	private Currency currency;
	private Double totalSum;
	private String openDate;
	private String owner;
	private String qrCode;
	private ArrayList<Limit> limits = new ArrayList<>();
	private ArrayList<AccountCode> codes = new ArrayList<>();
	private Permissions permissions;
	private AccountSettings settings;
	private Loan loan;
	/**
	 * Null whenever no card counts, never an ActiveCards with zero.
	 */
	private ActiveCards activeCards;

	/**
	 * How many cards of the account are shown (active, or hidden when they are shown too).
	 */
	public static class ActiveCards {
		private final int count;

		ActiveCards(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * A null JSON object gives a null account instead of an exception.
	 */
	public static Account parse(JSONObject json) {
		return json == null ? null : new Account(json);
	}

	protected Account(JSONObject json) {
		super(json);
		number = JsonParser.getNullableString(json, "number");
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		totalSum = JsonParser.getNullableDouble(json, "balance");
		openDate = JsonParser.getNullableString(json, "openDate");
		owner = JsonParser.getNullableString(json, "owner");
		qrCode = JsonParser.getNullableString(json, "qrCode");
		limits = ModelLists.list(json.optJSONArray("limits"), Limit::parse);
		codes = ModelLists.list(json.optJSONArray("codes"), AccountCode::parse);
		permissions = Permissions.parse(null, json.optJSONObject("permissions"));
		settings = AccountSettings.parse(json.optJSONArray("settings"));
		loan = Loan.parse(json.optJSONObject("loan"));
		// Cards are linked first and then counted with hidden cards left out, which stays so until
		// a caller passes true.
		attachCards();
		defineExistenceHiddenCards(false);
	}

	private void attachCards() {
		for (Limit limit : limits) {
			for (Card card : limit.getCards()) {
				card.attach(this, limit);
			}
		}
	}

	/**
	 * A credit card's account number.
	 */
	public static boolean isCRD(String accountNumber) {
		// The check is case-sensitive: "CRD0001" is a credit card account, while "crd0001" and
		// null are not.
		return accountNumber != null && accountNumber.startsWith(CRD_PREFIX);
	}

	public boolean isCRD() {
		return isCRD(number);
	}

	/**
	 * Counts the cards shown for the account: the active ones, and the hidden ones too when they
	 * are shown; none leaves getActiveCards() null.
	 */
	public void defineExistenceHiddenCards(boolean showHiddenCards) {
		int count = 0;
		for (Limit limit : limits) {
			for (Card card : limit.getCards()) {
				// Example: with one active visible card, one active hidden card and one inactive
				// card, false counts 1 and true counts 2; an inactive card never counts.
				if (card.isActive() && (showHiddenCards || !card.isHidden())) {
					count++;
				}
			}
		}
		activeCards = count == 0 ? null : new ActiveCards(count);
	}

	public ActiveCards getActiveCards() {
		return activeCards;
	}

	/**
	 * Whether a working card of the account may still be added to a phone's wallet: it has no
	 * wallet token yet.
	 */
	public boolean hasCardsAvailableForAndroidPay() {
		for (Limit limit : limits) {
			for (Card card : limit.getCards()) {
				// A null token list is treated like an empty one, and the first such card ends the
				// search.
				if (card.isActive() && (card.getAndroidPayTokens() == null || card.getAndroidPayTokens().isEmpty())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches the code ignoring case across all limits and returns the first card found, or null
	 * for a null code or no match.
	 */
	public Card getCardByAuxInfo(String auxInfoCode) {
		if (auxInfoCode == null) {
			return null;
		}
		for (Limit limit : limits) {
			for (Card card : limit.getCards()) {
				if (auxInfoCode.equalsIgnoreCase(card.getAuxInfoCode())) {
					return card;
				}
			}
		}
		return null;
	}

	@Override
	public int getProductType() {
		return TYPE_ACCOUNT;
	}

	@Override
	public int getPayType() {
		return PAY_TYPE_ACCOUNT;
	}

	@Override
	public Account getAccount() {
		return this;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	@Override
	public Double getTotalSum() {
		return totalSum;
	}

	@Override
	public String getPayName() {
		// Takes the last four characters of the number, so "00001234" gives the name followed by "
		// •• 1234". A number shorter than four, such as "12", is used whole. A null or empty
		// number leaves just the name.
		String last = number == null || number.length() < 4 ? number : number.substring(number.length() - 4);
		return TextUtils.isEmpty(last) ? getName() : getName() + " •• " + last;
	}

	public ArrayList<Limit> getLimits() {
		return limits;
	}

	public ArrayList<AccountCode> getCodes() {
		return codes;
	}

	public String getOpenDate() {
		return openDate;
	}

	public String getOwner() {
		return owner;
	}

	public String getQrCode() {
		return qrCode;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public AccountSettings getSettings() {
		return settings;
	}

	public Loan getLoan() {
		return loan;
	}

	/**
	 * The account's requisites to share: owner, number, currency and the bank's details.
	 */
	public String getDetails(Context context) {
		// The owner line is added only when an owner is set and the number line always; the
		// currency and bank lines appear only when those are known, and lines are joined by
		// newlines.
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(owner)) {
			builder.append(context.getString(R.string.core_account_owner)).append(' ').append(owner).append('\n');
		}
		builder.append(context.getString(R.string.core_account_number)).append(' ').append(number);
		if (currency != null) {
			builder.append('\n').append(context.getString(R.string.core_account_currency)).append(' ').append(currency.getName());
		}
		BankInfo bank = ru.taltavia.faktura.multibank.datamanager.BanksHelper.getBankInfo(bankId);
		if (bank != null) {
			builder.append('\n').append(bank.getDetails(context));
		}
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(number);
		dest.writeParcelable(currency, flags);
		dest.writeValue(totalSum);
		dest.writeString(openDate);
		dest.writeString(owner);
		dest.writeString(qrCode);
		dest.writeTypedList(limits);
		dest.writeTypedList(codes);
		dest.writeParcelable(permissions, flags);
		dest.writeParcelable(settings, flags);
		dest.writeParcelable(loan, flags);
		// A null activeCards is written as 0, and the Parcel constructor turns 0 back into null.
		dest.writeInt(activeCards == null ? 0 : activeCards.count);
	}

	protected Account(Parcel in) {
		super(in);
		number = in.readString();
		currency = in.readParcelable(Currency.class.getClassLoader());
		totalSum = (Double) in.readValue(Double.class.getClassLoader());
		openDate = in.readString();
		owner = in.readString();
		qrCode = in.readString();
		limits = in.createTypedArrayList(Limit.CREATOR);
		codes = in.createTypedArrayList(AccountCode.CREATOR);
		permissions = in.readParcelable(Permissions.class.getClassLoader());
		settings = in.readParcelable(AccountSettings.class.getClassLoader());
		loan = in.readParcelable(Loan.class.getClassLoader());
		int count = in.readInt();
		activeCards = count == 0 ? null : new ActiveCards(count);
		// The card links to account and limit are restored here. The card count comes from the
		// parcel rather than being recomputed, so a hidden-cards choice made before parcelling is
		// kept.
		attachCards();
	}

	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};
}
