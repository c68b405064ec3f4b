/*
 * Holds one variant of a bank's credit decision. `parse` builds it from a server JSON object, and
 * it travels between Android components as a Parcelable. The JSON constructor reads the flat
 * fields through JsonParser and builds the nested DecisionInfo, InsuranceInfo and Options lists,
 * which parse themselves the same way. Each writeToParcel writes its fields in exactly the order
 * its Parcel constructor reads them, so a field added or moved in one must change in the other.
 * After JSON parsing DecisionInfo is always present, but InsuranceInfo may be null.
 */
package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.Currency;

/**
 * A variant of the bank's decision on a credit application: the product, the amount, rates and
 * term, the insurance, where the credit is received, and what the client can do with it.
 */
public class CreditVariantTO implements Parcelable {

	/**
	 * What the client can do with a variant.
	 */
	public enum Actions {
		MORE_DETAILS, GET_CREDIT, CONTINUE, INCREASE_LIMIT
	}

	protected String variantId;
	protected String productName;
	protected boolean mainDecision;
	protected Integer requestType;
	protected boolean card;
	protected String panTail;
	protected Double initialCreditAmount;
	protected Double monthlyPayment;
	protected String placeOfReceipt;
	protected String attachmentName;
	protected String attachmentTextHint;
	protected DecisionInfo decisionInfo;
	protected InsuranceInfo insuranceInfo;
	/**
	 * Action strings as the server sent them; a JSON-built variant never has null here, because an
	 * absent array gives an empty list.
	 */
	protected ArrayList<String> actions;
	/**
	 * Entries that are not JSON objects are dropped, so this can be shorter than the server's
	 * array.
	 */
	protected ArrayList<Options> options;

	protected CreditVariantTO(JSONObject json) {
		variantId = JsonParser.getNullableString(json, "variantId");
		productName = JsonParser.getNullableString(json, "productName");
		mainDecision = JsonParser.getBoolean(json, "mainDecision");
		requestType = JsonParser.getNullableInteger(json, "requestType");
		card = JsonParser.getBoolean(json, "card");
		panTail = JsonParser.getNullableString(json, "panTail");
		initialCreditAmount = JsonParser.getNullableDouble(json, "initialCreditAmount");
		monthlyPayment = JsonParser.getNullableDouble(json, "monthlyPayment");
		placeOfReceipt = JsonParser.getNullableString(json, "placeOfReceipt");
		attachmentName = JsonParser.getNullableString(json, "attachmentName");
		attachmentTextHint = JsonParser.getNullableString(json, "attachmentTextHint");
		// A missing or non-object decisionInfo still yields a DecisionInfo built from an empty
		// object, so getDecisionInfo never returns null for a JSON-built variant; its currency
		// then falls back to RUB and its termsLink to an empty Options.
		JSONObject decision = json.optJSONObject("decisionInfo");
		decisionInfo = new DecisionInfo(decision == null ? new JSONObject() : decision);
		JSONObject insurance = json.optJSONObject("insuranceInfo");
		// Unlike decisionInfo, a missing insurance block stays null, which hasInsuranceInfo
		// reports.
		insuranceInfo = insurance == null ? null : new InsuranceInfo(insurance);
		actions = readStrings(json.optJSONArray("actions"));
		options = new ArrayList<>();
		JSONArray optionsArray = json.optJSONArray("options");
		// The null check sits in the loop condition, so a missing array runs zero times. These
		// entries are read under key and value, while Options.parse, used for rates and links,
		// reads name and value. Example: [{"key":"term","value":"12"}, 7] gives one Options with
		// key term; the 7 is skipped because optJSONObject returns null for it.
		for (int i = 0; optionsArray != null && i < optionsArray.length(); i++) {
			JSONObject option = optionsArray.optJSONObject(i);
			if (option != null) {
				options.add(new Options(JsonParser.getNullableString(option, "key"),
						JsonParser.getNullableString(option, "value")));
			}
		}
	}

	/**
	 * Copies each element as text with optString, one entry per index, so the result has the
	 * array's length; a null array gives an empty list, never null. A numeric entry such as 3
	 * comes back as the string "3".
	 */
	static ArrayList<String> readStrings(JSONArray array) {
		ArrayList<String> result = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.optString(i));
		}
		return result;
	}

	/**
	 * Returns null for a null object instead of throwing, so an absent variant passes through as
	 * null.
	 */
	public static CreditVariantTO parse(JSONObject json) {
		return json == null ? null : new CreditVariantTO(json);
	}

	public String getVariantId() {
		return variantId;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * The variant the bank offers first.
	 */
	public boolean getMainDecision() {
		return mainDecision;
	}

	/**
	 * 12 is an increase of a card's credit limit.
	 */
	public Integer getRequestType() {
		return requestType;
	}

	/**
	 * The credit is given on a card.
	 */
	public boolean getCard() {
		return card;
	}

	public String getPanTail() {
		return panTail;
	}

	public Double getInitialCreditAmount() {
		return initialCreditAmount;
	}

	public Double getMonthlyPayment() {
		return monthlyPayment;
	}

	public String getPlaceOfReceipt() {
		return placeOfReceipt;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public String getAttachmentTextHint() {
		return attachmentTextHint;
	}

	public DecisionInfo getDecisionInfo() {
		return decisionInfo;
	}

	public InsuranceInfo getInsuranceInfo() {
		return insuranceInfo;
	}

	public boolean hasInsuranceInfo() {
		return insuranceInfo != null;
	}

	/**
	 * The names of the Actions the client can take.
	 */
	public ArrayList<String> getActions() {
		return actions;
	}

	public ArrayList<Options> getOptions() {
		return options;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(variantId);
		dest.writeString(productName);
		dest.writeByte((byte) (mainDecision ? 1 : 0));
		// writeValue is used for the boxed Integer and Doubles because it stores a type tag and
		// allows null, which writeInt or writeDouble cannot carry.
		dest.writeValue(requestType);
		dest.writeByte((byte) (card ? 1 : 0));
		dest.writeString(panTail);
		dest.writeValue(initialCreditAmount);
		dest.writeValue(monthlyPayment);
		dest.writeString(placeOfReceipt);
		dest.writeString(attachmentName);
		dest.writeString(attachmentTextHint);
		// writeParcelable stores the class name before the data, so the matching readParcelable
		// needs that class's loader; a null insuranceInfo is written as null and read back as
		// null.
		dest.writeParcelable(decisionInfo, flags);
		dest.writeParcelable(insuranceInfo, flags);
		dest.writeStringList(actions);
		dest.writeTypedList(options);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
	 * read and yields wrong values or a failure.
	 */
	protected CreditVariantTO(Parcel in) {
		variantId = in.readString();
		productName = in.readString();
		mainDecision = in.readByte() != 0;
		// The cast relies on writeValue having stored an Integer or null; null reads back as null,
		// so the boxed fields keep their absent state across the parcel.
		requestType = (Integer) in.readValue(Integer.class.getClassLoader());
		card = in.readByte() != 0;
		panTail = in.readString();
		initialCreditAmount = (Double) in.readValue(Double.class.getClassLoader());
		monthlyPayment = (Double) in.readValue(Double.class.getClassLoader());
		placeOfReceipt = in.readString();
		attachmentName = in.readString();
		attachmentTextHint = in.readString();
		decisionInfo = in.readParcelable(DecisionInfo.class.getClassLoader());
		insuranceInfo = in.readParcelable(InsuranceInfo.class.getClassLoader());
		actions = in.createStringArrayList();
		// Options.CREATOR is needed here because writeTypedList writes only each element's fields,
		// not its class name.
		options = in.createTypedArrayList(Options.CREATOR);
	}

	public static final Creator<CreditVariantTO> CREATOR = new Creator<CreditVariantTO>() {
		@Override
		public CreditVariantTO createFromParcel(Parcel in) {
			return new CreditVariantTO(in);
		}

		@Override
		public CreditVariantTO[] newArray(int size) {
			return new CreditVariantTO[size];
		}
	};

	/**
	 * A named value: an interest rate, a link, a percent, an option of the variant.
	 */
	public static class Options implements Parcelable {
		protected String key;
		protected String value;

		public Options(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The same as the key, for the values that have a name.
		 */
		public String getName() {
			return key;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Reads the label from name, not key, and returns null for a null object so that callers'
		 * null checks drop missing array entries. Example: {"name":"rate","value":"9.9"} gives key
		 * rate and value 9.9, and getKey and getName both return rate.
		 */
		static Options parse(JSONObject json) {
			return json == null ? null : new Options(JsonParser.getNullableString(json, "name"),
					JsonParser.getNullableString(json, "value"));
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(key);
			dest.writeString(value);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Options(Parcel in) {
			key = in.readString();
			value = in.readString();
		}

		public static final Creator<Options> CREATOR = new Creator<Options>() {
			@Override
			public Options createFromParcel(Parcel in) {
				return new Options(in);
			}

			@Override
			public Options[] newArray(int size) {
				return new Options[size];
			}
		};
	}

	/**
	 * The decision: amount and currency, term, interest rates and the link to the terms.
	 */
	public static class DecisionInfo implements Parcelable {
		protected Double amount;
		protected Currency currency;
		protected String period;
		protected ArrayList<Options> interestRates;
		protected Options termsLink;

		/**
		 * Currency falls back to Currency.RUB when parseAllowNull returns null, and termsLink
		 * falls back to an Options with null key and value, so getCurrency and getTermsLink never
		 * return null for a JSON-built decision; amount and period stay null when absent.
		 */
		protected DecisionInfo(JSONObject json) {
			amount = JsonParser.getNullableDouble(json, "amount");
			Currency parsed = Currency.parseAllowNull(json.optJSONObject("currency"));
			currency = parsed != null ? parsed : Currency.RUB;
			period = JsonParser.getNullableString(json, "period");
			interestRates = new ArrayList<>();
			JSONArray rates = json.optJSONArray("interestRates");
			// Non-object rate entries make Options.parse return null and are skipped, so
			// interestRates keeps only real entries, in server order.
			for (int i = 0; rates != null && i < rates.length(); i++) {
				Options rate = Options.parse(rates.optJSONObject(i));
				if (rate != null) {
					interestRates.add(rate);
				}
			}
			Options link = Options.parse(json.optJSONObject("termsLink"));
			termsLink = link != null ? link : new Options(null, null);
		}

		public Double getAmount() {
			return amount;
		}

		public Currency getCurrency() {
			return currency;
		}

		public String getPeriod() {
			return period;
		}

		public ArrayList<Options> getInterestRates() {
			return interestRates;
		}

		public Options getTermsLink() {
			return termsLink;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(amount);
			dest.writeParcelable(currency, flags);
			dest.writeString(period);
			dest.writeTypedList(interestRates);
			dest.writeParcelable(termsLink, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected DecisionInfo(Parcel in) {
			amount = (Double) in.readValue(Double.class.getClassLoader());
			currency = in.readParcelable(Currency.class.getClassLoader());
			period = in.readString();
			interestRates = in.createTypedArrayList(Options.CREATOR);
			termsLink = in.readParcelable(Options.class.getClassLoader());
		}

		public static final Creator<DecisionInfo> CREATOR = new Creator<DecisionInfo>() {
			@Override
			public DecisionInfo createFromParcel(Parcel in) {
				return new DecisionInfo(in);
			}

			@Override
			public DecisionInfo[] newArray(int size) {
				return new DecisionInfo[size];
			}
		};
	}

	/**
	 * The insurance offered with the variant: the programme, its amount and term, the most it pays,
	 * the percent of the limit, and its payment schedule.
	 */
	public static class InsuranceInfo implements Parcelable {
		protected String name;
		protected Double amount;
		protected String period;
		/**
		 * Null when the JSON had no maxPayment object; an object present without an amount gives a
		 * MaxPayment holding null.
		 */
		protected MaxPayment maxPayment;
		/**
		 * Parsed with Options.parse, so it reads name and value and is null when absent.
		 */
		protected Options limitPercent;
		protected ArrayList<CreditApplication.SchedulePayment> schedulePayments;

		protected InsuranceInfo(JSONObject json) {
			name = JsonParser.getNullableString(json, "name");
			amount = JsonParser.getNullableDouble(json, "amount");
			period = JsonParser.getNullableString(json, "period");
			JSONObject max = json.optJSONObject("maxPayment");
			maxPayment = max == null ? null : new MaxPayment(JsonParser.getNullableDouble(max, "amount"));
			limitPercent = Options.parse(json.optJSONObject("limitPercent"));
			schedulePayments = new ArrayList<>();
			JSONArray schedule = json.optJSONArray("schedulePayments");
			for (int i = 0; schedule != null && i < schedule.length(); i++) {
				CreditApplication.SchedulePayment payment = CreditApplication.SchedulePayment.parse(schedule.optJSONObject(i));
				if (payment != null) {
					schedulePayments.add(payment);
				}
			}
		}

		public String getName() {
			return name;
		}

		public Double getAmount() {
			return amount;
		}

		public String getPeriod() {
			return period;
		}

		public MaxPayment getMaxPayment() {
			return maxPayment;
		}

		public Options getLimitPercent() {
			return limitPercent;
		}

		public ArrayList<CreditApplication.SchedulePayment> getSchedulePayments() {
			return schedulePayments;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeValue(amount);
			dest.writeString(period);
			// MaxPayment is not Parcelable, so only its amount is written, followed by a byte
			// saying whether a MaxPayment existed. Only the byte tells no MaxPayment from a
			// MaxPayment with a null amount. Example: maxPayment null writes null, 0 and reads
			// back null; MaxPayment(null) writes null, 1 and reads back a MaxPayment holding null.
			dest.writeValue(maxPayment == null ? null : maxPayment.amount);
			dest.writeByte((byte) (maxPayment == null ? 0 : 1));
			dest.writeParcelable(limitPercent, flags);
			dest.writeTypedList(schedulePayments);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected InsuranceInfo(Parcel in) {
			name = in.readString();
			amount = (Double) in.readValue(Double.class.getClassLoader());
			period = in.readString();
			// The amount is read before the flag because it was written first, and it is read even
			// when the flag says there is no MaxPayment, to keep the parcel position in step.
			Double maxAmount = (Double) in.readValue(Double.class.getClassLoader());
			maxPayment = in.readByte() == 0 ? null : new MaxPayment(maxAmount);
			limitPercent = in.readParcelable(Options.class.getClassLoader());
			schedulePayments = in.createTypedArrayList(CreditApplication.SchedulePayment.CREATOR);
		}

		public static final Creator<InsuranceInfo> CREATOR = new Creator<InsuranceInfo>() {
			@Override
			public InsuranceInfo createFromParcel(Parcel in) {
				return new InsuranceInfo(in);
			}

			@Override
			public InsuranceInfo[] newArray(int size) {
				return new InsuranceInfo[size];
			}
		};
	}

	/**
	 * The most the insurance pays.
	 */
	public static class MaxPayment {
		protected final Double amount;

		public MaxPayment(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return amount;
		}
	}
}
