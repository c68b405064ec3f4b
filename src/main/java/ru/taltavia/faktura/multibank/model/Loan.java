/*
 * Represents a client's loan as a PayProduct, so lists and payment screens can treat it like other
 * payable products. The JSON constructor lets the parent read its part first and then reads the
 * loan's own fields. writeToParcel and the Parcel constructor likewise handle the parent first, so
 * the parent's fields come before the loan's in the Parcel. The overrides map loan data onto the
 * shared calls: the number is the repayment account, and the sums are the outstanding debt and the
 * next payment.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A loan of the client.
 */
public class Loan extends PayProduct {

	protected Currency currency;
	protected String clientName;
	protected String openDate;
	protected String closeDate;
	protected String comment;
	protected String graceComment;
	protected LoanPayment nextPayment;
	protected LoanDebt outstandingDebt;
	protected String repayAccount;
	protected String repayPaymentPurpose;
	protected String qrCode;
	protected boolean canPay;
	protected boolean hasSchedule;
	protected boolean showEarlyRepayment;
	protected Recipient recipient;

	/**
	 * Leaves all loan fields null or false.
	 */
	protected Loan() {
	}

	protected Loan(JSONObject json) {
		super(json);
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		clientName = JsonParser.getNullableString(json, "clientName");
		openDate = JsonParser.getNullableString(json, "openDate");
		closeDate = JsonParser.getNullableString(json, "closeDate");
		comment = JsonParser.getNullableString(json, "comment");
		graceComment = JsonParser.getNullableString(json, "graceComment");
		nextPayment = LoanPayment.parse(json.optJSONObject("nextPayment"));
		outstandingDebt = LoanDebt.parse(json.optJSONObject("outstandingDebt"));
		repayAccount = JsonParser.getNullableString(json, "repayAccount");
		repayPaymentPurpose = JsonParser.getNullableString(json, "repayPaymentPurpose");
		qrCode = JsonParser.getNullableString(json, "qrCode");
		canPay = JsonParser.getBoolean(json, "canPay");
		hasSchedule = JsonParser.getBoolean(json, "hasSchedule");
		showEarlyRepayment = JsonParser.getBoolean(json, "showEarlyRepayment");
		recipient = Recipient.parseForLoan(json.optJSONObject("recipient"));
	}

	public static Loan parse(JSONObject json) {
		return json == null ? null : new Loan(json);
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getClientName() {
		return clientName;
	}

	public String getOpenDate() {
		return openDate;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * What the grace period of the loan means for the client.
	 */
	public String getGraceComment() {
		return graceComment;
	}

	public LoanPayment getNextPayment() {
		return nextPayment;
	}

	public LoanDebt getOutstandingDebt() {
		return outstandingDebt;
	}

	public String getRepayAccount() {
		return repayAccount;
	}

	public String getRepayPaymentPurpose() {
		return repayPaymentPurpose;
	}

	public String getQrCode() {
		return qrCode;
	}

	@Override
	public int getProductType() {
		return TYPE_LOAN;
	}

	/**
	 * A loan is paid into like an account (its repayment account).
	 */
	@Override
	public int getPayType() {
		return PAY_TYPE_ACCOUNT;
	}

	/**
	 * The number of a loan is its repayment account, not an identifier of its own.
	 */
	@Override
	public String getNumber() {
		return repayAccount;
	}

	/**
	 * Uses the outstanding debt amount; without a debt object, the total is null rather than 0.
	 */
	@Override
	public Double getTotalSum() {
		return outstandingDebt == null ? null : outstandingDebt.getAmount();
	}

	@Override
	public Account getAccount() {
		// A loan has no Account of its own, so this always returns null.
		return null;
	}

	/**
	 * The position is ignored, because a loan has one currency for every row.
	 */
	@Override
	public Currency getCurrency(int position) {
		return currency;
	}

	/**
	 * Gives the same value as getTotalSum; the position is ignored.
	 */
	@Override
	public Double getListSum(int position) {
		return outstandingDebt == null ? null : outstandingDebt.getAmount();
	}

	/**
	 * Example: a next payment of 5000 gives 5000 here, while getListSum gives the whole debt; with
	 * no next payment, the result is null.
	 */
	@Override
	public Double getNextListSum(int position) {
		return nextPayment == null ? null : nextPayment.getAmount();
	}

	/**
	 * Neither the context nor nextSum is used; the date string is returned as it was read, or null
	 * when there is no next payment.
	 */
	@Override
	public String getNextDate(Context context, Double nextSum) {
		return nextPayment == null ? null : nextPayment.getDate();
	}

	public Recipient getRecipient() {
		return recipient;
	}

	/**
	 * close is a field of the parent, so a closed loan is never payable, even if the server sent
	 * canPay as true.
	 */
	public boolean canPay() {
		return canPay && !close;
	}

	/**
	 * Unlike canPay and showEarlyRepayment, this flag is not cleared for a closed loan.
	 */
	public boolean hasSchedule() {
		return hasSchedule;
	}

	public boolean showEarlyRepayment() {
		return showEarlyRepayment && !close;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent writes first, matching super(in) as the first step of the Parcel constructor;
		// changing either order would misalign every field.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(currency, flags);
		dest.writeString(clientName);
		dest.writeString(openDate);
		dest.writeString(closeDate);
		dest.writeString(comment);
		dest.writeString(graceComment);
		dest.writeParcelable(nextPayment, flags);
		dest.writeParcelable(outstandingDebt, flags);
		dest.writeString(repayAccount);
		dest.writeString(repayPaymentPurpose);
		dest.writeString(qrCode);
		// The three flags are written as bytes 1 or 0 and read back with == 1.
		dest.writeByte((byte) (canPay ? 1 : 0));
		dest.writeByte((byte) (hasSchedule ? 1 : 0));
		dest.writeByte((byte) (showEarlyRepayment ? 1 : 0));
		dest.writeParcelable(recipient, flags);
	}

	protected Loan(Parcel in) {
		super(in);
		currency = in.readParcelable(Currency.class.getClassLoader());
		clientName = in.readString();
		openDate = in.readString();
		closeDate = in.readString();
		comment = in.readString();
		graceComment = in.readString();
		nextPayment = in.readParcelable(LoanPayment.class.getClassLoader());
		outstandingDebt = in.readParcelable(LoanDebt.class.getClassLoader());
		repayAccount = in.readString();
		repayPaymentPurpose = in.readString();
		qrCode = in.readString();
		canPay = in.readByte() == 1;
		hasSchedule = in.readByte() == 1;
		showEarlyRepayment = in.readByte() == 1;
		recipient = in.readParcelable(Recipient.class.getClassLoader());
	}

	public static final Creator<Loan> CREATOR = new Creator<Loan>() {
		@Override
		public Loan createFromParcel(Parcel in) {
			return new Loan(in);
		}

		@Override
		public Loan[] newArray(int size) {
			return new Loan[size];
		}
	};
}
