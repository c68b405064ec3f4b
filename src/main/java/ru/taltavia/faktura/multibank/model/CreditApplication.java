/*
 * Extends the main-page application with an id and a date. It is built either from JSON through
 * parse and parseList, or from an application of a credit variants answer through fromVariant. The
 * parent's fields are parcelled first and its own after them, and the Parcel constructor reads
 * them in that same order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditApplicationVariantTO;
import ru.taltavia.faktura.multibank.model.creditvariants.CreditVariantTO;

/**
 * A credit application of the client: the one on the main page plus its id and date.
 */
public class CreditApplication extends CreditApplicationOnMain {

	protected String id;
	protected String date;

	protected CreditApplication(JSONObject json) {
		super(json);
		id = JsonParser.getNullableString(json, "id");
		date = JsonParser.getNullableString(json, "date");
	}

	/**
	 * Uses the parent's no-argument constructor, so every inherited field starts null and only the
	 * ones set below get filled.
	 */
	protected CreditApplication(CreditApplicationVariantTO variant) {
		id = variant.getId();
		date = variant.getDate();
		state = variant.getState();
		try {
			// A pprId that is not a decimal number gives null instead of failing the whole
			// conversion.
			pprId = variant.getPprId() == null ? null : Long.valueOf(variant.getPprId());
		} catch (NumberFormatException e) {
			pprId = null;
		}
		// The amount and currency are the ones of the main variant of the decision, if any.
		if (variant.getCreditVariant() != null) {
			for (CreditVariantTO creditVariant : variant.getCreditVariant()) {
				// The first variant fills the amount while it is still null, and every main
				// decision overwrites it. With variants A (not main, 500) and B (main, 700) the
				// result is 700; with no main decision it stays 500, the first variant's. A first
				// variant with a null amount lets the next one fill it.
				if (creditVariant.getMainDecision() || anyAmount == null) {
					anyAmount = creditVariant.getDecisionInfo().getAmount();
					anyCurrency = creditVariant.getDecisionInfo().getCurrency();
				}
			}
		}
	}

	/**
	 * The application as the list shows it, made from the application of a variants answer.
	 */
	public static CreditApplication fromVariant(CreditApplicationVariantTO variant) {
		return variant == null ? null : new CreditApplication(variant);
	}

	public static CreditApplication parse(JSONObject json) {
		return json == null ? null : new CreditApplication(json);
	}

	/**
	 * The applications of the array; items that are not objects are skipped.
	 */
	public static ArrayList<CreditApplication> parseList(JSONArray array) {
		// A null array yields an empty list, never null.
		int count = array == null ? 0 : array.length();
		ArrayList<CreditApplication> applications = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			CreditApplication application = parse(array.optJSONObject(i));
			if (application != null) {
				applications.add(application);
			}
		}
		return applications;
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields come first, and the Parcel constructor reads super before id and
		// date, so the two methods must stay in step.
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(date);
	}

	protected CreditApplication(Parcel in) {
		super(in);
		id = in.readString();
		date = in.readString();
	}

	public static final Creator<CreditApplication> CREATOR = new Creator<CreditApplication>() {
		@Override
		public CreditApplication createFromParcel(Parcel in) {
			return new CreditApplication(in);
		}

		@Override
		public CreditApplication[] newArray(int size) {
			return new CreditApplication[size];
		}
	};

	/**
	 * A payment of a schedule (of the credit or of its insurance): the date and the amount.
	 */
	public static class SchedulePayment implements Parcelable {
		protected String date;
		protected Double amount;

		protected SchedulePayment(JSONObject json) {
			date = JsonParser.getNullableString(json, "date");
			amount = JsonParser.getNullableDouble(json, "amount");
		}

		public static SchedulePayment parse(JSONObject json) {
			return json == null ? null : new SchedulePayment(json);
		}

		public String getDate() {
			return date;
		}

		public Double getAmount() {
			return amount;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(date);
			// writeValue keeps a null amount null across the round trip, which writeDouble could
			// not do.
			dest.writeValue(amount);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected SchedulePayment(Parcel in) {
			date = in.readString();
			amount = (Double) in.readValue(Double.class.getClassLoader());
		}

		public static final Creator<SchedulePayment> CREATOR = new Creator<SchedulePayment>() {
			@Override
			public SchedulePayment createFromParcel(Parcel in) {
				return new SchedulePayment(in);
			}

			@Override
			public SchedulePayment[] newArray(int size) {
				return new SchedulePayment[size];
			}
		};
	}
}
