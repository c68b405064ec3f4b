/*
 * Models one card security row parsed from JSON: an optional switchable permission and an optional
 * spending-limit category, with the row id taken from whichever is present. The category owns a
 * list of Limit objects, and each limit falls back to the category currency when it has none of
 * its own. Period maps a limit's period code to display strings. Every class here is a Parcelable
 * whose parcel constructor reads fields in the order writeToParcel writes them, with nested
 * objects restored through their own creators.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * A security setting of a card: a permission the client may switch (payments abroad, on the
 * internet, ...) and/or a category of spending limits by period.
 */
public class CardSecurity implements Parcelable {

	protected String id;
	protected CardPermission permission;
	protected LimitCategory limitCategory;

	protected CardSecurity(JSONObject json) {
		// A missing permission or limitCategory object parses to null, so either part may be
		// absent.
		permission = CardPermission.parse(json.optJSONObject("permission"));
		limitCategory = LimitCategory.parse(json.optJSONObject("limitCategory"));
		// The row of the setting is keyed by the permission id, or by the category code when the
		// setting has limits only.
		id = permission != null ? permission.getId() : limitCategory != null ? limitCategory.getCode() : null;
	}

	public static CardSecurity parse(JSONObject json) {
		return json == null ? null : new CardSecurity(json);
	}

	public String getId() {
		return id;
	}

	public CardPermission getPermission() {
		return permission;
	}

	public LimitCategory getLimitCategory() {
		return limitCategory;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// writeParcelable accepts null, so a row lacking a permission or a category round-trips
		// with that part null.
		dest.writeParcelable(permission, flags);
		dest.writeParcelable(limitCategory, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CardSecurity(Parcel in) {
		id = in.readString();
		permission = in.readParcelable(CardPermission.class.getClassLoader());
		limitCategory = in.readParcelable(LimitCategory.class.getClassLoader());
	}

	public static final Creator<CardSecurity> CREATOR = new Creator<CardSecurity>() {
		@Override
		public CardSecurity createFromParcel(Parcel in) {
			return new CardSecurity(in);
		}

		@Override
		public CardSecurity[] newArray(int size) {
			return new CardSecurity[size];
		}
	};

	/**
	 * The period a limit counts the spending over.
	 */
	public enum Period {
		/**
		 * The constant names double as the period codes in the limits' JSON, because getPeriod
		 * matches on name().
		 */
		DAY(R.string.limit_period_day, R.string.limit_period_day_short),
		WEEK(R.string.limit_period_week, R.string.limit_period_week_short),
		MONTH(R.string.limit_period_month, R.string.limit_period_month_short),
		OPERATION(R.string.limit_period_operation, R.string.limit_period_operation_short);

		/**
		 * Both fields are string resource ids: fullName holds the long label, and name holds the
		 * short one that getName resolves.
		 */
		private final int fullName;
		private final int name;

		Period(int fullName, int name) {
			this.fullName = fullName;
			this.name = name;
		}

		/**
		 * Match on the exact enum name; null, empty or unknown codes give null.
		 */
		public static Period getPeriod(String code) {
			if (code != null) {
				for (Period period : values()) {
					// Matching is case-sensitive: DAY matches, while day gives null.
					if (period.name().equals(code)) {
						return period;
					}
				}
			}
			return null;
		}

		public int getFullName() {
			return fullName;
		}

		/**
		 * Resolving the short label needs a Context; the long label is only exposed as a resource
		 * id.
		 */
		public String getName(Context context) {
			return context.getString(name);
		}
	}

	/**
	 * A permission of the card that the client may switch on or off.
	 */
	public static class CardPermission implements Parcelable {
		protected String id;
		protected String name;
		protected boolean active;
		protected boolean enabled;

		protected CardPermission(JSONObject json) {
			id = JsonParser.getNullableString(json, "id");
			name = JsonParser.getNullableString(json, "name");
			active = JsonParser.getBoolean(json, "active");
			// A missing enabled key defaults to true, so the client may switch the permission
			// unless the server says otherwise.
			enabled = JsonParser.getBoolean(json, "enabled", true);
		}

		public static CardPermission parse(JSONObject json) {
			return json == null ? null : new CardPermission(json);
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public boolean isActive() {
			return active;
		}

		/**
		 * Changes only the local flag. Because active is written to the parcel, an edited copy
		 * keeps its state when passed on.
		 */
		public void setActive(boolean active) {
			this.active = active;
		}

		/**
		 * The client may change it.
		 */
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeByte((byte) (active ? 1 : 0));
			dest.writeByte((byte) (enabled ? 1 : 0));
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected CardPermission(Parcel in) {
			id = in.readString();
			name = in.readString();
			// Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
			active = in.readByte() != 0;
			enabled = in.readByte() != 0;
		}

		public static final Creator<CardPermission> CREATOR = new Creator<CardPermission>() {
			@Override
			public CardPermission createFromParcel(Parcel in) {
				return new CardPermission(in);
			}

			@Override
			public CardPermission[] newArray(int size) {
				return new CardPermission[size];
			}
		};
	}

	/**
	 * A category of spending (purchases, cash, transfers) with its limits by period.
	 */
	public static class LimitCategory implements Parcelable {
		protected String code;
		protected String name;
		protected Currency currency;
		protected ArrayList<Limit> limits;

		protected LimitCategory(JSONObject json) {
			code = JsonParser.getNullableString(json, "code");
			name = JsonParser.getNullableString(json, "name");
			// The category currency is parsed before the limits because each Limit receives it as
			// a fallback.
			currency = Currency.parseAllowNull(json.optJSONObject("currency"));
			JSONArray array = json.optJSONArray("limits");
			// A missing limits array gives an empty list, never null. Entries that are not objects
			// are skipped, so two valid items among three give a list of two.
			int count = array == null ? 0 : array.length();
			limits = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				JSONObject limit = array.optJSONObject(i);
				if (limit != null) {
					limits.add(new Limit(limit, currency));
				}
			}
		}

		public static LimitCategory parse(JSONObject json) {
			return json == null ? null : new LimitCategory(json);
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public Currency getCurrency() {
			return currency;
		}

		/**
		 * Returns the list itself, so editing a limit's value through it changes this category.
		 */
		public ArrayList<Limit> getLimits() {
			return limits;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(code);
			dest.writeString(name);
			dest.writeParcelable(currency, flags);
			// writeTypedList pairs with createTypedArrayList on Limit.CREATOR.
			dest.writeTypedList(limits);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected LimitCategory(Parcel in) {
			code = in.readString();
			name = in.readString();
			currency = in.readParcelable(Currency.class.getClassLoader());
			limits = in.createTypedArrayList(Limit.CREATOR);
		}

		public static final Creator<LimitCategory> CREATOR = new Creator<LimitCategory>() {
			@Override
			public LimitCategory createFromParcel(Parcel in) {
				return new LimitCategory(in);
			}

			@Override
			public LimitCategory[] newArray(int size) {
				return new LimitCategory[size];
			}
		};
	}

	/**
	 * A limit of one period: spent so far, set by the client, the most the bank allows.
	 */
	public static class Limit implements Parcelable {
		protected String period;
		protected String name;
		/**
		 * The amounts are boxed so that an absent value stays null instead of becoming 0.
		 */
		protected Double current;
		protected Double value;
		protected Double max;
		protected Currency currency;

		protected Limit(JSONObject json, Currency categoryCurrency) {
			period = JsonParser.getNullableString(json, "period");
			name = JsonParser.getNullableString(json, "name");
			current = JsonParser.getNullableDouble(json, "current");
			value = JsonParser.getNullableDouble(json, "value");
			max = JsonParser.getNullableDouble(json, "max");
			Currency own = Currency.parseAllowNull(json.optJSONObject("currency"));
			// A limit with its own currency keeps it; otherwise it shares the category's currency,
			// which may also be null.
			currency = own != null ? own : categoryCurrency;
		}

		/**
		 * The period code (Period's name).
		 */
		public String getPeriod() {
			return period;
		}

		/**
		 * The name shown for the limit: the bank's, else the period's.
		 */
		public String getName() {
			// The bank's name wins. Only when there is no name and the period code is known is the
			// long period label read through the app-wide context; an unknown code returns null.
			if (name == null) {
				Period p = Period.getPeriod(period);
				if (p != null) {
					return FakturaApp.getContext().getString(p.getFullName());
				}
			}
			return name;
		}

		public Currency getCurrency() {
			return currency;
		}

		public Double getCurrent() {
			return current;
		}

		public Double getValue() {
			return value;
		}

		/**
		 * Stores the client's new limit locally only.
		 */
		public void setValue(Double value) {
			this.value = value;
		}

		public Double getMax() {
			return max;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(period);
			dest.writeString(name);
			// writeValue tags each Double so that null survives the round trip; the reader casts
			// it back to Double.
			dest.writeValue(current);
			dest.writeValue(value);
			dest.writeValue(max);
			dest.writeParcelable(currency, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are read in the same order writeToParcel writes them, with the currency last,
		 * after the three amounts.
		 */
		protected Limit(Parcel in) {
			period = in.readString();
			name = in.readString();
			current = (Double) in.readValue(Double.class.getClassLoader());
			value = (Double) in.readValue(Double.class.getClassLoader());
			max = (Double) in.readValue(Double.class.getClassLoader());
			currency = in.readParcelable(Currency.class.getClassLoader());
		}

		public static final Creator<Limit> CREATOR = new Creator<Limit>() {
			@Override
			public Limit createFromParcel(Parcel in) {
				return new Limit(in);
			}

			@Override
			public Limit[] newArray(int size) {
				return new Limit[size];
			}
		};
	}
}
