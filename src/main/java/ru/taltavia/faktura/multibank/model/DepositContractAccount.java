/*
 * Holds one currency account of a deposit contract: its bank account, balances, top-up limits,
 * interest figures and the operations allowed on it. Instances come from parse on JSON or from
 * CREATOR on a Parcel, and Deposit keeps a list of them. Deposit reads the currency, current
 * amount and next interest amount through the getters here. The two generate methods turn the rate
 * and the top-up limits into display strings, and the static getAccounts collects the bank
 * accounts out of a list.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * An account of a deposit contract (one per currency) with its balances and limits.
 */
public class DepositContractAccount implements Parcelable {

	/**
	 * May be null; getCurrency then falls back to creditAmountsCurrency, and getNumber returns
	 * null.
	 */
	protected Account account;
	/**
	 * Kept apart from currentAmount; the list sum in Deposit reads currentAmount, not this value.
	 */
	protected Double amount;
	protected Double currentAmount;
	protected Double availableWithdrawalAmount;
	/**
	 * Currency of the top-up limits, and also the currency getCurrency reports when account is
	 * null.
	 */
	protected Currency creditAmountsCurrency;
	protected Double interestPaid;
	protected Double maximumBalance;
	protected Double minimumBalance;
	protected Double maximumCreditAmount;
	protected Double minimumCreditAmount;
	protected Double minimumGuaranteedRate;
	protected Double interestRate;
	protected Double nextInterestAmount;
	protected String interestAccountNumber;
	protected String interestAccountBankFullName;
	protected String returnAccountNumber;
	protected Double proportion;
	protected Double withholdingTax;
	/**
	 * Four operation flags, each stored in a Parcel as one byte and read back as true only for 1.
	 */
	protected boolean depositIn;
	protected boolean depositOut;
	protected boolean depositConversion;
	protected boolean canDoStatement;

	protected DepositContractAccount() {
	}

	protected DepositContractAccount(JSONObject json) {
		// optJSONObject gives null for a missing or non-object key, and that null is what
		// Account.parse receives.
		account = Account.parse(json.optJSONObject("account"));
		amount = JsonParser.getNullableDouble(json, "amount");
		currentAmount = JsonParser.getNullableDouble(json, "currentAmount");
		availableWithdrawalAmount = JsonParser.getNullableDouble(json, "availableWithdrawalAmount");
		creditAmountsCurrency = Currency.parseAllowNull(json.optJSONObject("creditAmountsCurrency"));
		interestPaid = JsonParser.getNullableDouble(json, "interestPaid");
		maximumBalance = JsonParser.getNullableDouble(json, "maximumBalance");
		minimumBalance = JsonParser.getNullableDouble(json, "minimumBalance");
		maximumCreditAmount = JsonParser.getNullableDouble(json, "maximumCreditAmount");
		minimumCreditAmount = JsonParser.getNullableDouble(json, "minimumCreditAmount");
		minimumGuaranteedRate = JsonParser.getNullableDouble(json, "minimumGuaranteedRate");
		interestRate = JsonParser.getNullableDouble(json, "interestRate");
		nextInterestAmount = JsonParser.getNullableDouble(json, "nextInterestAmount");
		interestAccountNumber = JsonParser.getNullableString(json, "interestAccountNumber");
		interestAccountBankFullName = JsonParser.getNullableString(json, "interestAccountBankFullName");
		returnAccountNumber = JsonParser.getNullableString(json, "returnAccountNumber");
		proportion = JsonParser.getNullableDouble(json, "proportion");
		withholdingTax = JsonParser.getNullableDouble(json, "withholdingTax");
		depositIn = JsonParser.getBoolean(json, "depositIn");
		depositOut = JsonParser.getBoolean(json, "depositOut");
		depositConversion = JsonParser.getBoolean(json, "depositConversion");
		canDoStatement = JsonParser.getBoolean(json, "canDoStatement");
	}

	/**
	 * Null JSON gives null instead of an object.
	 */
	public static DepositContractAccount parse(JSONObject json) {
		return json == null ? null : new DepositContractAccount(json);
	}


	public Account getAccount() {
		return account;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getCurrentAmount() {
		return currentAmount;
	}

	public Double getAvailableWithdrawalAmount() {
		return availableWithdrawalAmount;
	}

	public Currency getCreditAmountsCurrency() {
		return creditAmountsCurrency;
	}

	public Double getInterestPaid() {
		return interestPaid;
	}

	public Double getMaximumBalance() {
		return maximumBalance;
	}

	public Double getMinimumBalance() {
		return minimumBalance;
	}

	public Double getMaximumCreditAmount() {
		return maximumCreditAmount;
	}

	public Double getMinimumCreditAmount() {
		return minimumCreditAmount;
	}

	public Double getMinimumGuaranteedRate() {
		return minimumGuaranteedRate;
	}

	public Double getNextInterestAmount() {
		return nextInterestAmount;
	}

	public String getInterestAccountNumber() {
		return interestAccountNumber;
	}

	public String getInterestAccountBankFullName() {
		return interestAccountBankFullName;
	}

	public String getReturnAccountNumber() {
		return returnAccountNumber;
	}

	public Double getProportion() {
		return proportion;
	}

	public Double getWithholdingTax() {
		return withholdingTax;
	}

	public boolean isDepositIn() {
		return depositIn;
	}

	public boolean isDepositOut() {
		return depositOut;
	}

	public boolean isDepositConversion() {
		return depositConversion;
	}

	/**
	 * Collects the non-null bank accounts in list order; a null list gives an empty list, never
	 * null. For example, three contract accounts where the second has no account give a list of
	 * two.
	 */
	public static ArrayList<Account> getAccounts(List<DepositContractAccount> contractAccounts) {
		ArrayList<Account> result = new ArrayList<>();
		if (contractAccounts != null) {
			for (DepositContractAccount contractAccount : contractAccounts) {
				if (contractAccount.account != null) {
					result.add(contractAccount.account);
				}
			}
		}
		return result;
	}

	public boolean isCanDoStatement() {
		return canDoStatement;
	}

	/**
	 * Prefers the account's own currency, and only without an account does creditAmountsCurrency
	 * stand in. The result can still be null.
	 */
	public Currency getCurrency() {
		return account == null ? creditAmountsCurrency : account.getCurrency();
	}

	/**
	 * Number of the bank account, or null when this contract account has none.
	 */
	public String getNumber() {
		return account == null ? null : account.getNumber();
	}

	/**
	 * "7,5 %" (or "от 7,5 %" with a guaranteed minimum).
	 */
	public String generateInterestRate() {
		// Returns null without a rate; otherwise the text comes entirely from
		// NumberUtils.formatPercent on interestRate.
		if (interestRate == null) {
			return null;
		}
		return NumberUtils.formatPercent(interestRate);
	}

	/**
	 * The limits of a top-up, "от 1 000 ₽ до 100 000 ₽", or null without limits.
	 */
	public String generateReplenishmentAmount(Context context) {
		// Gives null only when both limits are missing. With one limit present, the other is
		// passed as null to StringUtils.generateFromToAmountsWithDash, and both amounts are shown
		// in creditAmountsCurrency.
		if (minimumCreditAmount == null && maximumCreditAmount == null) {
			return null;
		}
		return ru.taltavia.faktura.multibank.util.StringUtils.generateFromToAmountsWithDash(context,
				minimumCreditAmount, creditAmountsCurrency, maximumCreditAmount, creditAmountsCurrency);
	}


	/**
	 * This order is the layout shared with the Parcel constructor: Parcelables, Doubles through
	 * writeValue so that nulls survive, strings, and finally four flag bytes. Moving or inserting
	 * a field in only one of the two methods shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(account, flags);
		dest.writeValue(amount);
		dest.writeValue(currentAmount);
		dest.writeValue(availableWithdrawalAmount);
		dest.writeParcelable(creditAmountsCurrency, flags);
		dest.writeValue(interestPaid);
		dest.writeValue(maximumBalance);
		dest.writeValue(minimumBalance);
		dest.writeValue(maximumCreditAmount);
		dest.writeValue(minimumCreditAmount);
		dest.writeValue(minimumGuaranteedRate);
		dest.writeValue(interestRate);
		dest.writeValue(nextInterestAmount);
		dest.writeString(interestAccountNumber);
		dest.writeString(interestAccountBankFullName);
		dest.writeString(returnAccountNumber);
		dest.writeValue(proportion);
		dest.writeValue(withholdingTax);
		dest.writeByte((byte) (depositIn ? 1 : 0));
		dest.writeByte((byte) (depositOut ? 1 : 0));
		dest.writeByte((byte) (depositConversion ? 1 : 0));
		dest.writeByte((byte) (canDoStatement ? 1 : 0));
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them. The two nested Parcelables are
	 * read with the class loader of their own classes so they can be rebuilt.
	 */
	protected DepositContractAccount(Parcel in) {
		account = in.readParcelable(Account.class.getClassLoader());
		amount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		currentAmount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		availableWithdrawalAmount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		creditAmountsCurrency = in.readParcelable(Currency.class.getClassLoader());
		interestPaid = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		maximumBalance = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		minimumBalance = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		maximumCreditAmount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		minimumCreditAmount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		minimumGuaranteedRate = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		interestRate = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		nextInterestAmount = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		interestAccountNumber = in.readString();
		interestAccountBankFullName = in.readString();
		returnAccountNumber = in.readString();
		proportion = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		withholdingTax = (Double) in.readValue(DepositContractAccount.class.getClassLoader());
		depositIn = in.readByte() == 1;
		depositOut = in.readByte() == 1;
		depositConversion = in.readByte() == 1;
		canDoStatement = in.readByte() == 1;
	}

	/**
	 * Lets Deposit rebuild its contract list through createTypedArrayList.
	 */
	public static final Creator<DepositContractAccount> CREATOR = new Creator<DepositContractAccount>() {
		@Override
		public DepositContractAccount createFromParcel(Parcel in) {
			return new DepositContractAccount(in);
		}

		@Override
		public DepositContractAccount[] newArray(int size) {
			return new DepositContractAccount[size];
		}
	};
}
