/*
 * Holds the loyalty categories of a card and the cap on how many may be active, read from JSON or
 * from a parcel. The JSON constructor builds the nested Category objects itself, skipping entries
 * that are not objects, and hasActiveCategories scans them for one that is active. Category writes
 * and reads its own fields, so the outer parcel methods only hand the list to writeTypedList and
 * Category.CREATOR.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The categories of a card's loyalty programme (bonuses for purchases of a kind) and how many of
 * them the client may have active.
 */
public class LoyaltyCategories implements Parcelable {

	protected ArrayList<Category> categories;
	protected int maxActiveCount;

	protected LoyaltyCategories(JSONObject json) {
		JSONArray array = json.optJSONArray("categories");
		// A missing "categories" array counts as zero entries, so categories is an empty list,
		// never null, after this constructor.
		int count = array == null ? 0 : array.length();
		categories = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			JSONObject item = array.optJSONObject(i);
			// Elements that are not JSON objects are skipped, so the list can be shorter than the
			// array: [object, 7, object] yields two categories.
			if (item != null) {
				categories.add(new Category(item));
			}
		}
		maxActiveCount = JsonParser.getNotNullableInt(json, "maxActiveCount");
	}

	public static LoyaltyCategories parse(JSONObject json) {
		return json == null ? null : new LoyaltyCategories(json);
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public int getMaxActiveCount() {
		return maxActiveCount;
	}

	/**
	 * True as soon as one category is active; a null or empty list, or one where all are inactive,
	 * gives false.
	 */
	public boolean hasActiveCategories() {
		if (categories != null) {
			for (Category category : categories) {
				if (category.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(categories);
		dest.writeInt(maxActiveCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected LoyaltyCategories(Parcel in) {
		// Reads the list first and the count second, the order writeToParcel uses.
		categories = in.createTypedArrayList(Category.CREATOR);
		maxActiveCount = in.readInt();
	}

	public static final Creator<LoyaltyCategories> CREATOR = new Creator<LoyaltyCategories>() {
		@Override
		public LoyaltyCategories createFromParcel(Parcel in) {
			return new LoyaltyCategories(in);
		}

		@Override
		public LoyaltyCategories[] newArray(int size) {
			return new LoyaltyCategories[size];
		}
	};

	/**
	 * One category: its name, the bonus percent and whether the client chose it.
	 */
	public static class Category implements Parcelable {
		protected String id;
		protected String name;
		protected String description;
		protected Double percent;
		/**
		 * Written as byte 1 or 0, and any nonzero byte reads back as true.
		 */
		protected boolean active;

		protected Category(JSONObject json) {
			id = JsonParser.getNullableString(json, "id");
			name = JsonParser.getNullableString(json, "name");
			description = JsonParser.getNullableString(json, "description");
			percent = JsonParser.getNullableDouble(json, "percent");
			active = JsonParser.getBoolean(json, "active");
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public Double getPercent() {
			return percent;
		}

		public boolean isActive() {
			return active;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeString(description);
			dest.writeValue(percent);
			dest.writeByte((byte) (active ? 1 : 0));
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Category(Parcel in) {
			id = in.readString();
			name = in.readString();
			description = in.readString();
			// Only a Double or null was written for percent, so the cast holds.
			percent = (Double) in.readValue(Double.class.getClassLoader());
			active = in.readByte() != 0;
		}

		public static final Creator<Category> CREATOR = new Creator<Category>() {
			@Override
			public Category createFromParcel(Parcel in) {
				return new Category(in);
			}

			@Override
			public Category[] newArray(int size) {
				return new Category[size];
			}
		};
	}
}
