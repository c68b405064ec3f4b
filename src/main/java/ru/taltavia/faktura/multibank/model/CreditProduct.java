/*
 * Describes one credit product read from JSON and carried as a Parcelable, extending SelectItem
 * with its id and name. The constructor reads each key separately and parses the term list into
 * Period items, skipping entries that are not objects. writeToParcel and the Parcel constructor
 * mirror each other field by field after the SelectItem part. The nested enum and Period convert
 * term units between their names and values.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * A credit product the client can apply for: amount bounds, the terms offered, insurance and what
 * the application asks for. A product with a preliminary decision (pprId) has its amount and term
 * fixed by the offer.
 */
public class CreditProduct extends SelectItem {

	protected Currency currency;
	protected Long pprId;
	protected Double pprAmount;
	protected String pprPeriod;
	protected Double minAmount;
	protected Double maxAmount;
	protected ArrayList<Period> periods;
	protected String description;
	protected boolean offerInsurance;
	protected String insuranceText;
	protected boolean showContactPhone;
	protected String contactPhoneDescription;
	protected boolean showTotalIncome;
	protected String totalIncomeDescription;
	protected String actionName;
	protected boolean withoutForm;

	/**
	 * Every field is read from its own key, independently of the others, so a missing key affects
	 * only that field.
	 */
	protected CreditProduct(JSONObject json) {
		super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
		currency = Currency.parseAllowNull(json.optJSONObject("currency"));
		pprId = JsonParser.getNullableLong(json, "pprId");
		pprAmount = JsonParser.getNullableDouble(json, "pprAmount");
		pprPeriod = JsonParser.getNullableString(json, "pprPeriod");
		minAmount = JsonParser.getNullableDouble(json, "minAmount");
		maxAmount = JsonParser.getNullableDouble(json, "maxAmount");
		// Without a periods key the list stays null rather than empty, so callers must tell the
		// two cases apart; an array always gives a list, possibly empty.
		JSONArray array = json.optJSONArray("periods");
		if (array != null) {
			periods = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				Period period = Period.parse(array.optJSONObject(i));
				// Period.parse returns null for items that are not objects, and those are left
				// out, so [{…}, 5, {…}] gives two periods.
				if (period != null) {
					periods.add(period);
				}
			}
		}
		description = JsonParser.getNullableString(json, "description");
		offerInsurance = JsonParser.getBoolean(json, "offerInsurance");
		insuranceText = JsonParser.getNullableString(json, "insuranceText");
		showContactPhone = JsonParser.getBoolean(json, "showContactPhone");
		contactPhoneDescription = JsonParser.getNullableString(json, "contactPhoneDescription");
		showTotalIncome = JsonParser.getBoolean(json, "showTotalIncome");
		totalIncomeDescription = JsonParser.getNullableString(json, "totalIncomeDescription");
		actionName = JsonParser.getNullableString(json, "actionName");
		withoutForm = JsonParser.getBoolean(json, "withoutForm");
	}

	/**
	 * Returns null for null input, so a caller can pass an optJSONObject result straight in.
	 */
	public static CreditProduct parse(JSONObject json) {
		return json == null ? null : new CreditProduct(json);
	}

	public Currency getCurrency() {
		return currency;
	}

	public Long getPprId() {
		return pprId;
	}

	public Double getPprAmount() {
		return pprAmount;
	}

	public String getPprPeriod() {
		return pprPeriod;
	}

	public Double getMinAmount() {
		return minAmount;
	}

	public Double getMaxAmount() {
		return maxAmount;
	}

	public List<Period> getPeriods() {
		return periods;
	}

	public String getDescription() {
		return description;
	}

	public boolean isOfferInsurance() {
		return offerInsurance;
	}

	public String getInsuranceText() {
		return insuranceText;
	}

	public boolean isShowContactPhone() {
		return showContactPhone;
	}

	public String getContactPhoneDescription() {
		return contactPhoneDescription;
	}

	public boolean isShowTotalIncome() {
		return showTotalIncome;
	}

	public String getTotalIncomeDescription() {
		return totalIncomeDescription;
	}

	public String getActionName() {
		return actionName;
	}

	public boolean isWithoutForm() {
		return withoutForm;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The SelectItem part is written first and read first by the Parcel constructor, and the
		// fields after it must keep this exact order on both sides.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(currency, flags);
		dest.writeValue(pprId);
		dest.writeValue(pprAmount);
		dest.writeString(pprPeriod);
		dest.writeValue(minAmount);
		dest.writeValue(maxAmount);
		// writeTypedList of a null list is read back by createTypedArrayList as null, so the
		// difference between null and empty survives the round trip.
		dest.writeTypedList(periods);
		dest.writeString(description);
		// Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
		dest.writeByte((byte) (offerInsurance ? 1 : 0));
		dest.writeString(insuranceText);
		dest.writeByte((byte) (showContactPhone ? 1 : 0));
		dest.writeString(contactPhoneDescription);
		dest.writeByte((byte) (showTotalIncome ? 1 : 0));
		dest.writeString(totalIncomeDescription);
		dest.writeString(actionName);
		dest.writeByte((byte) (withoutForm ? 1 : 0));
	}

	protected CreditProduct(Parcel in) {
		super(in);
		currency = in.readParcelable(Currency.class.getClassLoader());
		pprId = (Long) in.readValue(Long.class.getClassLoader());
		pprAmount = (Double) in.readValue(Double.class.getClassLoader());
		pprPeriod = in.readString();
		minAmount = (Double) in.readValue(Double.class.getClassLoader());
		maxAmount = (Double) in.readValue(Double.class.getClassLoader());
		periods = in.createTypedArrayList(Period.CREATOR);
		description = in.readString();
		offerInsurance = in.readByte() != 0;
		insuranceText = in.readString();
		showContactPhone = in.readByte() != 0;
		contactPhoneDescription = in.readString();
		showTotalIncome = in.readByte() != 0;
		totalIncomeDescription = in.readString();
		actionName = in.readString();
		withoutForm = in.readByte() != 0;
	}

	public static final Creator<CreditProduct> CREATOR = new Creator<CreditProduct>() {
		@Override
		public CreditProduct createFromParcel(Parcel in) {
			return new CreditProduct(in);
		}

		@Override
		public CreditProduct[] newArray(int size) {
			return new CreditProduct[size];
		}
	};

	/**
	 * The unit a credit term is counted in.
	 */
	public enum CreditProductPeriodType {
		DAY, MONTH, YEAR;

		/**
		 * Matches the exact, case-sensitive constant name; "month", null or an unknown unit give
		 * null.
		 */
		public static CreditProductPeriodType getType(String name) {
			if (name != null) {
				for (CreditProductPeriodType type : values()) {
					if (type.name().equals(name)) {
						return type;
					}
				}
			}
			return null;
		}
	}

	/**
	 * A term of the credit (value units of type), shown by its name; sent to the server as it is.
	 */
	public static class Period extends SelectItem {
		/**
		 * The number of units of type; 12 with MONTH means twelve months.
		 */
		protected double value;
		protected CreditProductPeriodType type;

		/**
		 * Builds a term from a value and unit only, leaving the SelectItem part to its no-argument
		 * constructor.
		 */
		public Period(double value, CreditProductPeriodType type) {
			this.value = value;
			this.type = type;
		}

		protected Period(JSONObject json) {
			super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
			value = JsonParser.getNotNullableDouble(json, "value");
			type = CreditProductPeriodType.getType(JsonParser.getNullableString(json, "type"));
		}

		public static Period parse(JSONObject json) {
			return json == null ? null : new Period(json);
		}

		public double getValue() {
			return value;
		}

		public CreditProductPeriodType getType() {
			return type;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeDouble(value);
			// The type is written by name and looked up again on reading, so a null type stays
			// null and the order of the enum constants does not matter to saved data.
			dest.writeString(type == null ? null : type.name());
		}

		protected Period(Parcel in) {
			super(in);
			value = in.readDouble();
			type = CreditProductPeriodType.getType(in.readString());
		}

		public static final Creator<Period> CREATOR = new Creator<Period>() {
			@Override
			public Period createFromParcel(Parcel in) {
				return new Period(in);
			}

			@Override
			public Period[] newArray(int size) {
				return new Period[size];
			}
		};
	}
}
