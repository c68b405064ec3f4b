/*
 * Represents a client deposit as a pay product: the PayProduct fields plus owner, dates, terms and
 * a list of contract accounts, one per currency. The single-value overrides (number, currency,
 * total sum, account) all read the contract account at position 0 through contract. The
 * position-taking methods let a caller walk each currency in turn. Objects come from parse on JSON
 * or from CREATOR on a Parcel.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import java.util.ArrayList;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A deposit of the client: its terms and its contract accounts (one per currency).
 */
public class Deposit extends PayProduct {

	protected String ownerName;
	protected String openDateS;
	protected String closeDate;
	protected String lastUpdateDate;
	protected String hint;
	protected DepositContractTerms term;
	/**
	 * Accessors that go through contract treat a null list like an empty one.
	 */
	protected ArrayList<DepositContractAccount> contractAccounts;
	protected boolean closeEnabled;
	protected String details;

	protected Deposit() {
	}

	protected Deposit(JSONObject json) {
		super(json);
		ownerName = JsonParser.getNullableString(json, "ownerName");
		openDateS = JsonParser.getNullableString(json, "openDate");
		closeDate = JsonParser.getNullableString(json, "closeDate");
		lastUpdateDate = JsonParser.getNullableString(json, "lastUpdateDate");
		hint = JsonParser.getNullableString(json, "hint");
		term = DepositContractTerms.parse(json.optJSONObject("term"));
		contractAccounts = ModelLists.list(json.optJSONArray("contractAccounts"), DepositContractAccount::parse);
		closeEnabled = JsonParser.getBoolean(json, "closeEnabled");
		details = JsonParser.getNullableString(json, "details");
	}

	public static Deposit parse(JSONObject json) {
		return json == null ? null : new Deposit(json);
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOpenDateS() {
		return openDateS;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public String getHint() {
		return hint;
	}

	public DepositContractTerms getTerm() {
		return term;
	}

	public ArrayList<DepositContractAccount> getContractAccounts() {
		return contractAccounts;
	}

	@Override
	public int getProductType() {
		return TYPE_DEPOSIT;
	}

	/**
	 * A deposit is paid from and into by its (first) contract account.
	 */
	@Override
	public int getPayType() {
		return PAY_TYPE_ACCOUNT;
	}

	/**
	 * Null when there is no first contract account or it carries no account.
	 */
	@Override
	public String getNumber() {
		Account account = getAccount();
		return account == null ? null : account.getNumber();
	}

	@Override
	public Currency getCurrency() {
		return getCurrency(0);
	}

	@Override
	public Double getTotalSum() {
		return getListSum(0);
	}

	@Override
	public Account getAccount() {
		DepositContractAccount account = contract(0);
		return account == null ? null : account.getAccount();
	}

	/**
	 * True only for two or more contract accounts; a null list or a single account gives false.
	 */
	public boolean isMultiCurrency() {
		return contractAccounts != null && contractAccounts.size() > 1;
	}

	/**
	 * Requires both the server flag and that the inherited close field is false.
	 */
	public boolean isCloseEnabled() {
		return closeEnabled && !close;
	}

	/**
	 * Gives one entry per contract account, in list order. An entry may be null when that contract
	 * account yields no currency.
	 */
	public ArrayList<Currency> getCurrencyList() {
		ArrayList<Currency> result = new ArrayList<>();
		for (DepositContractAccount account : contractAccounts) {
			result.add(account.getCurrency());
		}
		return result;
	}

	/**
	 * Bounds-checked lookup shared by all position methods. A null list, a negative position or a
	 * position past the end gives null instead of an exception; for example, position 1 on a
	 * one-account deposit returns null.
	 */
	private DepositContractAccount contract(int position) {
		return contractAccounts == null || position < 0 || position >= contractAccounts.size() ? null : contractAccounts.get(position);
	}

	@Override
	public Currency getCurrency(int position) {
		DepositContractAccount account = contract(position);
		return account == null ? null : account.getCurrency();
	}

	@Override
	public Double getListSum(int position) {
		DepositContractAccount account = contract(position);
		return account == null ? null : account.getCurrentAmount();
	}

	/**
	 * Null for a missing position, or when the account has no next interest amount.
	 */
	@Override
	public Double getNextListSum(int position) {
		DepositContractAccount account = contract(position);
		return account == null ? null : account.getNextInterestAmount();
	}

	/**
	 * The date of the next interest payment, when there is one.
	 */
	@Override
	public String getNextDate(Context context, Double nextSum) {
		return nextSum == null || term == null ? null : term.getNextInterestPayDate();
	}

	/**
	 * Keeps the first five characters of the next date. A null date, or one shorter than five
	 * characters, is returned as it is, so a ten-character date becomes its first five characters.
	 */
	public String getNextDateShot(Double nextSum) {
		String date = getNextDate(null, nextSum);
		return date == null || date.length() < 5 ? date : date.substring(0, 5);
	}

	public String getDetails(Context context) {
		return details;
	}


	/**
	 * Base fields go first, then this class's fields in exactly the order the Parcel constructor
	 * reads them. writeTypedList and createTypedArrayList carry the contract list, and a null list
	 * comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ownerName);
		dest.writeString(openDateS);
		dest.writeString(closeDate);
		dest.writeString(lastUpdateDate);
		dest.writeString(hint);
		dest.writeParcelable(term, flags);
		dest.writeTypedList(contractAccounts);
		dest.writeByte((byte) (closeEnabled ? 1 : 0));
		dest.writeString(details);
	}

	protected Deposit(Parcel in) {
		super(in);
		ownerName = in.readString();
		openDateS = in.readString();
		closeDate = in.readString();
		lastUpdateDate = in.readString();
		hint = in.readString();
		term = in.readParcelable(DepositContractTerms.class.getClassLoader());
		contractAccounts = in.createTypedArrayList(DepositContractAccount.CREATOR);
		closeEnabled = in.readByte() == 1;
		details = in.readString();
	}

	public static final Creator<Deposit> CREATOR = new Creator<Deposit>() {
		@Override
		public Deposit createFromParcel(Parcel in) {
			return new Deposit(in);
		}

		@Override
		public Deposit[] newArray(int size) {
			return new Deposit[size];
		}
	};
}
