/*
 * Holds a payment pre-filled from server JSON, to be read by a payment form through getters only.
 * Each field is read independently, so a missing key leaves only that field null or false.
 * Commission and transfer details are parsed along with the rest even though they are declared
 * lower down. The same field set is carried through a Parcel, and the write and read sequences
 * must keep the same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONObject;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A payment filled in beforehand (to repeat it, or by a deep link): who pays, to whom and how much.
 */
public class OrderForm implements Parcelable {

	protected String from;
	protected String to;
	/**
	 * The numeric sum may be null, and sumS carries the sum as text alongside it.
	 */
	protected Double sum;
	protected String sumS;
	protected Currency currency;
	protected String toName;
	protected String toTSCName;
	protected String toPhoneNumber;
	protected String toMessage;
	protected String toInn;
	protected String toKpp;
	protected String toAccNumber;
	protected BankSelectItem toBank;
	protected String toOktmo105;
	protected String toKbk104;
	protected String purpose;
	protected String purposeCode;
	protected String panmask;
	protected Loan loan;
	protected boolean insideBank;
	protected boolean readOnlySum;
	protected String additionalComment;
	protected ArrayList<DepositContractAccount> depositContractAccounts;

	/**
	 * Leaves every field null or false for subclasses that fill the form themselves.
	 */
	protected OrderForm() {
	}

	protected OrderForm(JSONObject json) {
		from = JsonParser.getNullableString(json, "from");
		to = JsonParser.getNullableString(json, "to");
		sum = JsonParser.getNullableDouble(json, "sum");
		sumS = JsonParser.getNullableString(json, "sumS");
		// Goes through parseAllowNull so a missing currency leaves the field null.
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		toName = JsonParser.getNullableString(json, "toName");
		toTSCName = JsonParser.getNullableString(json, "toTSCName");
		toPhoneNumber = JsonParser.getNullableString(json, "toPhoneNumber");
		toMessage = JsonParser.getNullableString(json, "toMessage");
		toInn = JsonParser.getNullableString(json, "toInn");
		toKpp = JsonParser.getNullableString(json, "toKpp");
		toAccNumber = JsonParser.getNullableString(json, "toAccNumber");
		toBank = BankSelectItem.parse(json.optJSONObject("toBank"));
		toOktmo105 = JsonParser.getNullableString(json, "toOktmo105");
		toKbk104 = JsonParser.getNullableString(json, "toKbk104");
		purpose = JsonParser.getNullableString(json, "purpose");
		purposeCode = JsonParser.getNullableString(json, "purposeCode");
		panmask = JsonParser.getNullableString(json, "panmask");
		loan = Loan.parse(json.optJSONObject("loan"));
		// Missing flags read through JsonParser.getBoolean; the form treats them as plain booleans
		// with no null state.
		insideBank = JsonParser.getBoolean(json, "insideBank");
		readOnlySum = JsonParser.getBoolean(json, "readOnlySum");
		additionalComment = JsonParser.getNullableString(json, "additionalComment");
		depositContractAccounts = ModelLists.list(json.optJSONArray("depositContractAccounts"), DepositContractAccount::parse);
		// A missing "commission" key leaves the field null; a key present but not an object still
		// builds a Commission from null.
		commission = json.has("commission") ? new Commission(json.optJSONObject("commission")) : null;
		vadsTransferInfo = VadsTransferTO.parse(json.optJSONObject("vadsTransferInfo"));
	}

	public static OrderForm parse(JSONObject json) {
		return json == null ? null : new OrderForm(json);
	}


	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public Double getSum() {
		return sum;
	}

	public String getSumS() {
		return sumS;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getToTSCName() {
		return toTSCName;
	}

	public String getToName() {
		return toName;
	}

	public String getToPhoneNumber() {
		return toPhoneNumber;
	}

	public String getToMessage() {
		return toMessage;
	}

	public String getToInn() {
		return toInn;
	}

	public String getToKpp() {
		return toKpp;
	}

	public String getToAccNumber() {
		return toAccNumber;
	}

	public BankSelectItem getToBank() {
		return toBank;
	}

	public String getToOktmo105() {
		return toOktmo105;
	}

	public String getToKbk104() {
		return toKbk104;
	}

	public String getPurpose() {
		return purpose;
	}

	public String getPurposeCode() {
		return purposeCode;
	}

	public String getPanmask() {
		return panmask;
	}

	public Loan getLoan() {
		return loan;
	}

	public boolean isInsideBank() {
		return insideBank;
	}

	public boolean isReadOnlySum() {
		return readOnlySum;
	}

	public String getAdditionalComment() {
		return additionalComment;
	}

	public ArrayList<DepositContractAccount> getDepositContractAccounts() {
		return depositContractAccounts;
	}

	/**
	 * Declared here but assigned at the end of the JSON constructor and restored last from a
	 * parcel.
	 */
	protected Commission commission;
	protected VadsTransferTO vadsTransferInfo;

	public Commission getCommission() {
		return commission;
	}

	public VadsTransferTO getVadsTransferInfo() {
		return vadsTransferInfo;
	}


	/**
	 * Every field is written in the exact order the Parcel constructor reads it; inserting a field
	 * means adding it at the same place in both, or every later field is read as the wrong type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(from);
		dest.writeString(to);
		// writeValue keeps a null sum distinct from 0, which readValue restores below.
		dest.writeValue(sum);
		dest.writeString(sumS);
		dest.writeParcelable(currency, flags);
		dest.writeString(toName);
		dest.writeString(toTSCName);
		dest.writeString(toPhoneNumber);
		dest.writeString(toMessage);
		dest.writeString(toInn);
		dest.writeString(toKpp);
		dest.writeString(toAccNumber);
		dest.writeParcelable(toBank, flags);
		dest.writeString(toOktmo105);
		dest.writeString(toKbk104);
		dest.writeString(purpose);
		dest.writeString(purposeCode);
		dest.writeString(panmask);
		dest.writeParcelable(loan, flags);
		// Booleans travel as 1 or 0 and are read back by comparing with 1.
		dest.writeByte((byte) (insideBank ? 1 : 0));
		dest.writeByte((byte) (readOnlySum ? 1 : 0));
		dest.writeString(additionalComment);
		// A typed list keeps its length, so a null list comes back as null and an empty one as
		// empty.
		dest.writeTypedList(depositContractAccounts);
		dest.writeParcelable(commission, flags);
		dest.writeParcelable(vadsTransferInfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected OrderForm(Parcel in) {
		from = in.readString();
		to = in.readString();
		// The boxed sum is read back with readValue so a written null stays null.
		sum = (Double) in.readValue(OrderForm.class.getClassLoader());
		sumS = in.readString();
		currency = in.readParcelable(Currency.class.getClassLoader());
		toName = in.readString();
		toTSCName = in.readString();
		toPhoneNumber = in.readString();
		toMessage = in.readString();
		toInn = in.readString();
		toKpp = in.readString();
		toAccNumber = in.readString();
		toBank = in.readParcelable(BankSelectItem.class.getClassLoader());
		toOktmo105 = in.readString();
		toKbk104 = in.readString();
		purpose = in.readString();
		purposeCode = in.readString();
		panmask = in.readString();
		loan = in.readParcelable(Loan.class.getClassLoader());
		insideBank = in.readByte() == 1;
		readOnlySum = in.readByte() == 1;
		additionalComment = in.readString();
		depositContractAccounts = in.createTypedArrayList(DepositContractAccount.CREATOR);
		commission = in.readParcelable(Commission.class.getClassLoader());
		vadsTransferInfo = in.readParcelable(VadsTransferTO.class.getClassLoader());
	}

	public static final Creator<OrderForm> CREATOR = new Creator<OrderForm>() {
		@Override
		public OrderForm createFromParcel(Parcel in) {
			return new OrderForm(in);
		}

		@Override
		public OrderForm[] newArray(int size) {
			return new OrderForm[size];
		}
	};
}
