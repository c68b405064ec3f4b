/*
 * Holds one row of a loan's repayment schedule: its date, the payment split into principal,
 * interest and charges, an early repayment sum, a final balance and an "actual" flag. It is read
 * from a JSON object through parse or from an Android parcel. The sums are nullable Doubles, while
 * the flag is a plain boolean and is always true or false.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A payment of a loan schedule.
 */
public class LoanSchedulePayment implements Parcelable {

	protected String date;
	protected Double amount;
	protected Double principalAmount;
	protected Double interestAmount;
	protected Double chargesAmount;
	protected Double earlyRepaymentAmount;
	protected Double finalBalance;
	/**
	 * A primitive, so there is no third, unknown state; JsonParser.getBoolean decides between true
	 * and false.
	 */
	protected boolean actual;

	protected LoanSchedulePayment() {
	}

	protected LoanSchedulePayment(JSONObject json) {
		date = JsonParser.getNullableString(json, "date");
		amount = JsonParser.getNullableDouble(json, "amount");
		principalAmount = JsonParser.getNullableDouble(json, "principalAmount");
		interestAmount = JsonParser.getNullableDouble(json, "interestAmount");
		chargesAmount = JsonParser.getNullableDouble(json, "chargesAmount");
		earlyRepaymentAmount = JsonParser.getNullableDouble(json, "earlyRepaymentAmount");
		finalBalance = JsonParser.getNullableDouble(json, "finalBalance");
		actual = JsonParser.getBoolean(json, "actual");
	}

	public static LoanSchedulePayment parse(JSONObject json) {
		return json == null ? null : new LoanSchedulePayment(json);
	}


	public String getDate() {
		return date;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getPrincipalAmount() {
		return principalAmount;
	}

	public Double getInterestAmount() {
		return interestAmount;
	}

	public Double getChargesAmount() {
		return chargesAmount;
	}

	public Double getEarlyRepaymentAmount() {
		return earlyRepaymentAmount;
	}

	public Double getFinalBalance() {
		return finalBalance;
	}

	public boolean isActual() {
		return actual;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: the Parcel constructor reads the date, the six sums and the flag in this
		// sequence, and since the sums are all Doubles, a swap would not fail but would move
		// values between fields.
		dest.writeString(date);
		dest.writeValue(amount);
		dest.writeValue(principalAmount);
		dest.writeValue(interestAmount);
		dest.writeValue(chargesAmount);
		dest.writeValue(earlyRepaymentAmount);
		dest.writeValue(finalBalance);
		// The flag goes as byte 1 or 0; the reader tests for 1, which agrees because no other byte
		// is ever written here.
		dest.writeByte((byte) (actual ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LoanSchedulePayment(Parcel in) {
		date = in.readString();
		amount = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		principalAmount = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		interestAmount = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		chargesAmount = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		earlyRepaymentAmount = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		finalBalance = (Double) in.readValue(LoanSchedulePayment.class.getClassLoader());
		actual = in.readByte() == 1;
	}

	public static final Creator<LoanSchedulePayment> CREATOR = new Creator<LoanSchedulePayment>() {
		@Override
		public LoanSchedulePayment createFromParcel(Parcel in) {
			return new LoanSchedulePayment(in);
		}

		@Override
		public LoanSchedulePayment[] newArray(int size) {
			return new LoanSchedulePayment[size];
		}
	};
}
