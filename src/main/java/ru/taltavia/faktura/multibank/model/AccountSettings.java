/*
 * Maps operation type numbers to rules built from the "settings" JSON array; each Setting holds a
 * Mode and a list of card codes. getSetting picks the rule for a type and falls back to one that
 * allows everything. Setting.isAvailableForCardOrAccount then decides for a given card code, or
 * for the account itself. The settings parcel as a typed list, with each mode written by name and
 * read back through Mode.of.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * What an account allows for each kind of operation (by its type number): for the account and all
 * its cards, with some cards only, for the account only, or not at all.
 */
public class AccountSettings implements Parcelable {

	public enum Mode {
		ALL, WITH_CARDS, ONLY_ACCOUNT, NONE;

		/**
		 * Matches the name ignoring case, so "with_cards" gives WITH_CARDS, and a null or unknown
		 * name falls back to ALL.
		 */
		static Mode of(String name) {
			for (Mode mode : values()) {
				if (mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return ALL;
		}
	}

	/**
	 * The rule of one kind of operation.
	 */
	public static class Setting implements Parcelable {
		private final int type;
		private final Mode mode;
		private final ArrayList<String> cards;

		Setting(int type, Mode mode, ArrayList<String> cards) {
			this.type = type;
			this.mode = mode;
			this.cards = cards;
		}

		public Mode getMode() {
			return mode;
		}

		/**
		 * The operation is allowed for the card with this code (null: for the account itself).
		 */
		public boolean isAvailableForCardOrAccount(String auxInfoCode) {
			switch (mode) {
				case ALL:
					return true;
				case WITH_CARDS:
					// Example: with cards ["A1"], "A1" and null are allowed and "B2" is not.
					return auxInfoCode == null || cards.contains(auxInfoCode);
				case ONLY_ACCOUNT:
					return auxInfoCode == null;
				default:
					return false;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeString(mode.name());
			dest.writeStringList(cards);
		}

		public static final Creator<Setting> CREATOR = new Creator<Setting>() {
			@Override
			public Setting createFromParcel(Parcel in) {
				// The fields are read in the order writeToParcel wrote them: type, mode name, card
				// list.
				return new Setting(in.readInt(), Mode.of(in.readString()), in.createStringArrayList());
			}

			@Override
			public Setting[] newArray(int size) {
				return new Setting[size];
			}
		};
	}

	private ArrayList<Setting> settings = new ArrayList<>();

	static AccountSettings parse(JSONArray array) {
		AccountSettings result = new AccountSettings();
		// A null array gives an empty rule list, and items that are not objects are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				result.settings.add(new Setting(JsonParser.getNotNullableInt(item, "type"),
						Mode.of(JsonParser.getNullableString(item, "mode")),
						ModelLists.strings(item.optJSONArray("cards"))));
			}
		}
		return result;
	}

	private AccountSettings() {
	}

	/**
	 * The rule of the operation type; one allowing everything when the server gave none.
	 */
	public Setting getSetting(int type) {
		for (Setting setting : settings) {
			// With two rules for the same type the first one wins.
			if (setting.type == type) {
				return setting;
			}
		}
		// The fallback is built on each call and not stored, so it never appears in the parcel.
		return new Setting(type, Mode.ALL, new ArrayList<String>());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(settings);
	}

	protected AccountSettings(Parcel in) {
		settings = in.createTypedArrayList(Setting.CREATOR);
	}

	public static final Creator<AccountSettings> CREATOR = new Creator<AccountSettings>() {
		@Override
		public AccountSettings createFromParcel(Parcel in) {
			return new AccountSettings(in);
		}

		@Override
		public AccountSettings[] newArray(int size) {
			return new AccountSettings[size];
		}
	};
}
