/*
 * Holds the terms of a deposit contract as the server sends them, and carries them between Android
 * components. A record is built either from JSON through parse, which returns null for a null
 * object, or from a Parcel through CREATOR; the getters only hand the stored values back. Dates
 * and periods stay as the server's strings and are never parsed here. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The terms of a deposit contract.
 */
public class DepositContractTerms implements Parcelable {

	protected String contractPeriod;
	protected String capitalizationPeriod;
	protected String conversionMode;
	protected String creditEnablePeriodStart;
	protected String creditEnablePeriodEnd;
	protected String expiryDate;
	protected String lastInterestPayDate;
	protected String lastProlongationDate;
	protected String nextInterestPayDate;
	protected Integer prolongations;
	protected boolean creditEnabled;
	protected String typeCodeString;

	/**
	 * Creates a record with every field null and creditEnabled false; being protected, it is open
	 * only to subclasses and this package.
	 */
	protected DepositContractTerms() {
	}

	protected DepositContractTerms(JSONObject json) {
		contractPeriod = JsonParser.getNullableString(json, "contractPeriod");
		capitalizationPeriod = JsonParser.getNullableString(json, "capitalizationPeriod");
		conversionMode = JsonParser.getNullableString(json, "conversionMode");
		creditEnablePeriodStart = JsonParser.getNullableString(json, "creditEnablePeriodStart");
		creditEnablePeriodEnd = JsonParser.getNullableString(json, "creditEnablePeriodEnd");
		expiryDate = JsonParser.getNullableString(json, "expiryDate");
		lastInterestPayDate = JsonParser.getNullableString(json, "lastInterestPayDate");
		lastProlongationDate = JsonParser.getNullableString(json, "lastProlongationDate");
		nextInterestPayDate = JsonParser.getNullableString(json, "nextInterestPayDate");
		prolongations = JsonParser.getNullableInteger(json, "prolongations");
		creditEnabled = JsonParser.getBoolean(json, "creditEnabled");
		// The value comes from the JSON key typeName, not from a key named after the field.
		typeCodeString = JsonParser.getNullableString(json, "typeName");
	}

	public static DepositContractTerms parse(JSONObject json) {
		return json == null ? null : new DepositContractTerms(json);
	}


	public String getContractPeriod() {
		return contractPeriod;
	}

	public String getCapitalizationPeriod() {
		return capitalizationPeriod;
	}

	public String getConversionMode() {
		return conversionMode;
	}

	public String getCreditEnablePeriodStart() {
		return creditEnablePeriodStart;
	}

	public String getCreditEnablePeriodEnd() {
		return creditEnablePeriodEnd;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getLastInterestPayDate() {
		return lastInterestPayDate;
	}

	public String getLastProlongationDate() {
		return lastProlongationDate;
	}

	public String getNextInterestPayDate() {
		return nextInterestPayDate;
	}

	public Integer getProlongations() {
		return prolongations;
	}

	public boolean isCreditEnabled() {
		return creditEnabled;
	}

	/**
	 * The context is not used; the stored string is returned exactly as it was read.
	 */
	public String getTypeCodeString(Context context) {
		return typeCodeString;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contractPeriod);
		dest.writeString(capitalizationPeriod);
		dest.writeString(conversionMode);
		dest.writeString(creditEnablePeriodStart);
		dest.writeString(creditEnablePeriodEnd);
		dest.writeString(expiryDate);
		dest.writeString(lastInterestPayDate);
		dest.writeString(lastProlongationDate);
		dest.writeString(nextInterestPayDate);
		// writeValue is used instead of writeInt because the Integer may be null; it writes a type
		// tag with the value, and readValue in the Parcel constructor gives back either null or an
		// Integer.
		dest.writeValue(prolongations);
		// The flag goes as one byte, 1 for true and 0 for false; the reader treats only 1 as true.
		dest.writeByte((byte) (creditEnabled ? 1 : 0));
		dest.writeString(typeCodeString);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each read must match the write at the same position in writeToParcel, so a new field has to
	 * be added at the same place in both, or every later field is read from the wrong slot.
	 */
	protected DepositContractTerms(Parcel in) {
		contractPeriod = in.readString();
		capitalizationPeriod = in.readString();
		conversionMode = in.readString();
		creditEnablePeriodStart = in.readString();
		creditEnablePeriodEnd = in.readString();
		expiryDate = in.readString();
		lastInterestPayDate = in.readString();
		lastProlongationDate = in.readString();
		nextInterestPayDate = in.readString();
		prolongations = (Integer) in.readValue(DepositContractTerms.class.getClassLoader());
		creditEnabled = in.readByte() == 1;
		typeCodeString = in.readString();
	}

	public static final Creator<DepositContractTerms> CREATOR = new Creator<DepositContractTerms>() {
		@Override
		public DepositContractTerms createFromParcel(Parcel in) {
			return new DepositContractTerms(in);
		}

		@Override
		public DepositContractTerms[] newArray(int size) {
			return new DepositContractTerms[size];
		}
	};
}
