package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.Currency;

/**
 * One variant of the bank's decision on a credit application: the decision's amount, term and
 * rates, the insurance, the options shown in the list and the actions the client may take.
 */
public class CreditVariantTO implements Parcelable {

	public enum Actions {
		MORE_DETAILS, GET_CREDIT, CONTINUE, INCREASE_LIMIT
	}

	protected String variantId;
	protected String productName;
	protected String placeOfReceipt;
	protected boolean mainDecision;
	protected Boolean card;
	protected Integer requestType;
	protected String panTail;
	protected Double initialCreditAmount;
	protected Double monthlyPayment;
	protected String attachmentName;
	protected String attachmentTextHint;
	protected DecisionInfo decisionInfo;
	protected InsuranceInfo insuranceInfo;
	protected ArrayList<Options> options;
	protected ArrayList<String> actions;

	protected CreditVariantTO(JSONObject json) {
		variantId = JsonParser.getNullableString(json, "variantId");
		productName = JsonParser.getNullableString(json, "productName");
		placeOfReceipt = JsonParser.getNullableString(json, "placeOfReceipt");
		mainDecision = JsonParser.getBoolean(json, "mainDecision");
		card = JsonParser.getBoolean(json, "card");
		requestType = JsonParser.getNullableInteger(json, "requestType");
		panTail = JsonParser.getNullableString(json, "panTail");
		initialCreditAmount = JsonParser.getNullableDouble(json, "initialCreditAmount");
		monthlyPayment = JsonParser.getNullableDouble(json, "monthlyPayment");
		attachmentName = JsonParser.getNullableString(json, "attachmentName");
		attachmentTextHint = JsonParser.getNullableString(json, "attachmentTextHint");
		decisionInfo = DecisionInfo.parse(json.optJSONObject("decisionInfo"));
		insuranceInfo = InsuranceInfo.parse(json.optJSONObject("insuranceInfo"));
		options = new ArrayList<>();
		JSONArray array = json.optJSONArray("options");
		for (int i = 0; array != null && i < array.length(); i++) {
			Options option = Options.parse(array.optJSONObject(i));
			if (option != null) {
				options.add(option);
			}
		}
		actions = parseStrings(json.optJSONArray("actions"));
	}

	public static CreditVariantTO parse(JSONObject json) {
		return json == null ? null : new CreditVariantTO(json);
	}

	static ArrayList<String> parseStrings(JSONArray array) {
		ArrayList<String> strings = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			String value = array.optString(i, null);
			if (value != null) {
				strings.add(value);
			}
		}
		return strings;
	}

	public String getVariantId() {
		return variantId;
	}

	public String getProductName() {
		return productName;
	}

	public String getPlaceOfReceipt() {
		return placeOfReceipt;
	}

	public boolean getMainDecision() {
		return mainDecision;
	}

	public Boolean getCard() {
		return card;
	}

	public Integer getRequestType() {
		return requestType;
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

	public List<Options> getOptions() {
		return options;
	}

	public List<String> getActions() {
		return actions;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(variantId);
		dest.writeString(productName);
		dest.writeString(placeOfReceipt);
		dest.writeByte((byte) (mainDecision ? 1 : 0));
		dest.writeValue(card);
		dest.writeValue(requestType);
		dest.writeString(panTail);
		dest.writeValue(initialCreditAmount);
		dest.writeValue(monthlyPayment);
		dest.writeString(attachmentName);
		dest.writeString(attachmentTextHint);
		dest.writeParcelable(decisionInfo, flags);
		dest.writeParcelable(insuranceInfo, flags);
		dest.writeTypedList(options);
		dest.writeStringList(actions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditVariantTO(Parcel in) {
		variantId = in.readString();
		productName = in.readString();
		placeOfReceipt = in.readString();
		mainDecision = in.readByte() != 0;
		card = (Boolean) in.readValue(Boolean.class.getClassLoader());
		requestType = (Integer) in.readValue(Integer.class.getClassLoader());
		panTail = in.readString();
		initialCreditAmount = (Double) in.readValue(Double.class.getClassLoader());
		monthlyPayment = (Double) in.readValue(Double.class.getClassLoader());
		attachmentName = in.readString();
		attachmentTextHint = in.readString();
		decisionInfo = in.readParcelable(DecisionInfo.class.getClassLoader());
		insuranceInfo = in.readParcelable(InsuranceInfo.class.getClassLoader());
		options = in.createTypedArrayList(Options.CREATOR);
		actions = in.createStringArrayList();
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
	 * A named value: a rate, a link of the terms, the insurance's share of the limit.
	 */
	public static class NameValue implements Parcelable {
		protected String name;
		protected String value;

		protected NameValue(JSONObject json) {
			name = JsonParser.getNullableString(json, "name");
			value = JsonParser.getNullableString(json, "value");
		}

		public static NameValue parse(JSONObject json) {
			return json == null ? null : new NameValue(json);
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(value);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected NameValue(Parcel in) {
			name = in.readString();
			value = in.readString();
		}

		public static final Creator<NameValue> CREATOR = new Creator<NameValue>() {
			@Override
			public NameValue createFromParcel(Parcel in) {
				return new NameValue(in);
			}

			@Override
			public NameValue[] newArray(int size) {
				return new NameValue[size];
			}
		};
	}

	/**
	 * A row of the variant in the list: its caption and its value.
	 */
	public static class Options implements Parcelable {
		protected String key;
		protected String value;

		protected Options(JSONObject json) {
			key = JsonParser.getNullableString(json, "key");
			value = JsonParser.getNullableString(json, "value");
		}

		public static Options parse(JSONObject json) {
			return json == null ? null : new Options(json);
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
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
	 * The bank's decision: amount and currency, term, interest rates and the link to the terms.
	 */
	public static class DecisionInfo implements Parcelable {
		protected Double amount;
		protected Currency currency;
		protected String period;
		protected ArrayList<NameValue> interestRates;
		protected NameValue termsLink;

		protected DecisionInfo(JSONObject json) {
			amount = JsonParser.getNullableDouble(json, "amount");
			currency = Currency.parse(json.optJSONObject("currency"));
			period = JsonParser.getNullableString(json, "period");
			interestRates = new ArrayList<>();
			JSONArray array = json.optJSONArray("interestRates");
			for (int i = 0; array != null && i < array.length(); i++) {
				NameValue rate = NameValue.parse(array.optJSONObject(i));
				if (rate != null) {
					interestRates.add(rate);
				}
			}
			termsLink = NameValue.parse(json.optJSONObject("termsLink"));
		}

		public static DecisionInfo parse(JSONObject json) {
			return json == null ? null : new DecisionInfo(json);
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

		public List<NameValue> getInterestRates() {
			return interestRates;
		}

		public NameValue getTermsLink() {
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
			interestRates = in.createTypedArrayList(NameValue.CREATOR);
			termsLink = in.readParcelable(NameValue.class.getClassLoader());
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
	 * The insurance offered with the variant: programme, amount, term, its largest payment, its
	 * share of the limit and its payment schedule.
	 */
	public static class InsuranceInfo implements Parcelable {
		protected String name;
		protected Double amount;
		protected String period;
		protected MaxPayment maxPayment;
		protected NameValue limitPercent;
		protected ArrayList<CreditApplication.SchedulePayment> schedulePayments;

		protected InsuranceInfo(JSONObject json) {
			name = JsonParser.getNullableString(json, "name");
			amount = JsonParser.getNullableDouble(json, "amount");
			period = JsonParser.getNullableString(json, "period");
			maxPayment = MaxPayment.parse(json.optJSONObject("maxPayment"));
			limitPercent = NameValue.parse(json.optJSONObject("limitPercent"));
			schedulePayments = new ArrayList<>();
			JSONArray array = json.optJSONArray("schedulePayments");
			for (int i = 0; array != null && i < array.length(); i++) {
				CreditApplication.SchedulePayment payment = CreditApplication.SchedulePayment.parse(array.optJSONObject(i));
				if (payment != null) {
					schedulePayments.add(payment);
				}
			}
		}

		public static InsuranceInfo parse(JSONObject json) {
			return json == null ? null : new InsuranceInfo(json);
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

		public NameValue getLimitPercent() {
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
			dest.writeParcelable(maxPayment, flags);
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
			maxPayment = in.readParcelable(MaxPayment.class.getClassLoader());
			limitPercent = in.readParcelable(NameValue.class.getClassLoader());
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
	 * The largest insurance payment.
	 */
	public static class MaxPayment implements Parcelable {
		protected Double amount;

		protected MaxPayment(JSONObject json) {
			amount = JsonParser.getNullableDouble(json, "amount");
		}

		public static MaxPayment parse(JSONObject json) {
			return json == null ? null : new MaxPayment(json);
		}

		public Double getAmount() {
			return amount;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(amount);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected MaxPayment(Parcel in) {
			amount = (Double) in.readValue(Double.class.getClassLoader());
		}

		public static final Creator<MaxPayment> CREATOR = new Creator<MaxPayment>() {
			@Override
			public MaxPayment createFromParcel(Parcel in) {
				return new MaxPayment(in);
			}

			@Override
			public MaxPayment[] newArray(int size) {
				return new MaxPayment[size];
			}
		};
	}
}
