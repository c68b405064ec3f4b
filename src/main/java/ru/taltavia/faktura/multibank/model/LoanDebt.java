/*
 * Holds a loan's debt sum with its overdue principal and overdue interest, read from a JSON object
 * or from an Android parcel. Each sum is a nullable Double, and the parcel methods carry a null
 * through unchanged.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The debt of a loan and its overdue parts.
 */
public class LoanDebt implements Parcelable {

	/**
	 * Boxed so that each sum can be null; callers must check before unboxing, or a
	 * NullPointerException follows.
	 */
	protected Double amount;
	protected Double overduePrincipalAmount;
	protected Double overdueInterestAmount;

	protected LoanDebt() {
	}

	protected LoanDebt(JSONObject json) {
		amount = JsonParser.getNullableDouble(json, "amount");
		overduePrincipalAmount = JsonParser.getNullableDouble(json, "overduePrincipalAmount");
		overdueInterestAmount = JsonParser.getNullableDouble(json, "overdueInterestAmount");
	}

	public static LoanDebt parse(JSONObject json) {
		return json == null ? null : new LoanDebt(json);
	}


	public Double getAmount() {
		return amount;
	}

	public Double getOverduePrincipalAmount() {
		return overduePrincipalAmount;
	}

	public Double getOverdueInterestAmount() {
		return overdueInterestAmount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each value with its type and also accepts null, which writeDouble could
		// not; the Parcel constructor must read the three in this same order.
		dest.writeValue(amount);
		dest.writeValue(overduePrincipalAmount);
		dest.writeValue(overdueInterestAmount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LoanDebt(Parcel in) {
		// The cast holds because only a Double or null was written at this position.
		amount = (Double) in.readValue(LoanDebt.class.getClassLoader());
		overduePrincipalAmount = (Double) in.readValue(LoanDebt.class.getClassLoader());
		overdueInterestAmount = (Double) in.readValue(LoanDebt.class.getClassLoader());
	}

	public static final Creator<LoanDebt> CREATOR = new Creator<LoanDebt>() {
		@Override
		public LoanDebt createFromParcel(Parcel in) {
			return new LoanDebt(in);
		}

		@Override
		public LoanDebt[] newArray(int size) {
			return new LoanDebt[size];
		}
	};
}
