/*
 * Holds a bank's requisites parsed from JSON and turns them into display text. The JSON
 * constructor fills the text fields, the icon, the currency properties and the contacts. The
 * formatting methods join only the non-empty parts, either comma-separated on one line through
 * append or one per line through line. getDetails builds on getDetailsWithoutInnKpp, so both share
 * one layout, and the Parcel constructor reads fields in the exact order writeToParcel writes
 * them.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * A bank's details: names, codes, addresses, contacts and currency requisites.
 */
public class BankDetails implements Parcelable {

	private String name;
	private String fullName;
	private String enName;
	private String bic;
	private String corrAcc;
	private String inn;
	private String kpp;
	private String swift;
	private String city;
	private String legalAddress;
	private String enLegalAddress;
	private BankIcon icon;
	private ArrayList<BankContact> contacts;
	private ArrayList<CurrencyProperty> curProperties;

	public BankDetails() {
	}

	protected BankDetails(JSONObject data) {
		name = JsonParser.getNullableString(data, "name");
		fullName = JsonParser.getNullableString(data, "fullName");
		enName = JsonParser.getNullableString(data, "enName");
		bic = JsonParser.getNullableString(data, "bic");
		corrAcc = JsonParser.getNullableString(data, "corrAcc");
		inn = JsonParser.getNullableString(data, "inn");
		kpp = JsonParser.getNullableString(data, "kpp");
		swift = JsonParser.getNullableString(data, "swift");
		city = JsonParser.getNullableString(data, "city");
		legalAddress = JsonParser.getNullableString(data, "legalAddress");
		enLegalAddress = JsonParser.getNullableString(data, "enLegalAddress");
		icon = BankIcon.parse(data.optJSONObject("icon"));
		curProperties = ModelLists.list(data.optJSONArray("curProperties"), CurrencyProperty::parse);
		JSONArray array = data.optJSONArray("contacts");
		// A missing "contacts" array leaves contacts null, not an empty list.
		if (array != null) {
			contacts = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				BankContact contact = BankContact.parse(array.optJSONObject(i));
				// Null results from BankContact.parse are skipped, so the list may be shorter than
				// the array.
				if (contact != null) {
					contacts.add(contact);
				}
			}
		}
	}

	public static BankDetails parse(JSONObject data) {
		return data == null ? null : new BankDetails(data);
	}

	public long getId() {
		// Always 0, because bank details carry no id of their own.
		return 0;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		// Falls back to name when fullName is null or empty.
		return TextUtils.isEmpty(fullName) ? name : fullName;
	}

	public String getEnName() {
		return enName;
	}

	public String getBic() {
		return bic;
	}

	public String getCorrAcc() {
		return corrAcc;
	}

	public String getInn() {
		return inn;
	}

	public String getKpp() {
		return kpp;
	}

	public String getSwift() {
		return swift;
	}

	public String getCity() {
		return city;
	}

	public String getEnLegalAddress() {
		return enLegalAddress;
	}

	public BankIcon getIcon() {
		return icon;
	}

	public ArrayList<BankContact> getContacts() {
		return contacts;
	}

	public ArrayList<CurrencyProperty> getCurProperties() {
		return curProperties;
	}

	/**
	 * "БИК 044525225, Name, City" - the parts that are known.
	 */
	public String getBicNameAndCity(Context context) {
		StringBuilder builder = new StringBuilder();
		// Example: bic "123", full name "Alpha" and city "Omsk" give the BIC label, a space and
		// "123", then ", Alpha, Omsk"; with no bic the result starts at "Alpha".
		if (!TextUtils.isEmpty(bic)) {
			builder.append(context.getString(R.string.core_bic)).append(' ').append(bic);
		}
		append(builder, getFullName());
		append(builder, city);
		return builder.toString();
	}

	/**
	 * The bank's requisites, one per line.
	 */
	public String getDetails(Context context) {
		// The inn and kpp lines are appended after the shorter block, so they always come last.
		StringBuilder builder = new StringBuilder(getDetailsWithoutInnKpp(context));
		line(builder, context.getString(R.string.core_inn), inn);
		line(builder, context.getString(R.string.core_kpp), kpp);
		return builder.toString();
	}

	public String getDetailsWithoutInnKpp(Context context) {
		StringBuilder builder = new StringBuilder();
		// With a null title, the full name and the legal address are printed without a label.
		line(builder, null, getFullName());
		line(builder, context.getString(R.string.core_bic), bic);
		line(builder, context.getString(R.string.core_corr_acc), corrAcc);
		line(builder, null, legalAddress);
		return builder.toString();
	}

	/**
	 * Adds ", " only when something is already in the builder, so there is never a leading
	 * separator; empty or null parts add nothing.
	 */
	private static void append(StringBuilder builder, String part) {
		if (!TextUtils.isEmpty(part)) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(part);
		}
	}

	/**
	 * Adds "title value" on a new line, or just the value when title is null, and an empty value
	 * drops the whole line, title included. Example: title "X" with value "" adds nothing, while a
	 * null title with value "Omsk" adds "Omsk".
	 */
	private static void line(StringBuilder builder, String title, String value) {
		if (!TextUtils.isEmpty(value)) {
			if (builder.length() > 0) {
				builder.append('\n');
			}
			if (title != null) {
				builder.append(title).append(' ');
			}
			builder.append(value);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(fullName);
		dest.writeString(enName);
		dest.writeString(bic);
		dest.writeString(corrAcc);
		dest.writeString(inn);
		dest.writeString(kpp);
		dest.writeString(swift);
		dest.writeString(city);
		dest.writeString(legalAddress);
		dest.writeString(enLegalAddress);
		dest.writeParcelable(icon, flags);
		// A null list is written so that createTypedArrayList reads it back as null, which keeps
		// absent contacts apart from an empty list.
		dest.writeTypedList(contacts);
		dest.writeTypedList(curProperties);
	}

	protected BankDetails(Parcel in) {
		name = in.readString();
		fullName = in.readString();
		enName = in.readString();
		bic = in.readString();
		corrAcc = in.readString();
		inn = in.readString();
		kpp = in.readString();
		swift = in.readString();
		city = in.readString();
		legalAddress = in.readString();
		enLegalAddress = in.readString();
		icon = in.readParcelable(BankIcon.class.getClassLoader());
		contacts = in.createTypedArrayList(BankContact.CREATOR);
		curProperties = in.createTypedArrayList(CurrencyProperty.CREATOR);
	}

	public static final Creator<BankDetails> CREATOR = new Creator<BankDetails>() {
		@Override
		public BankDetails createFromParcel(Parcel in) {
			return new BankDetails(in);
		}

		@Override
		public BankDetails[] newArray(int size) {
			return new BankDetails[size];
		}
	};
}
