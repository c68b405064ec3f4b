/*
 * Reads the form for issuing a virtual card from JSON: the accounts that can be linked and those
 * that can be debited, the agreement text, an info block, the bounds of the sum and two flags.
 * Both account arrays go through products, which turns each entry into a SelectItem of its product
 * id and name. isValid tells whether the form can be used at all, which depends only on there
 * being an account to debit. The Parcel constructor reads in the same order writeToParcel writes.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * The form for issuing a virtual card: the accounts to attach it to and to debit, the amount bounds.
 */
public class VCardIssueForm implements Parcelable {

	/** the products' choices of the accounts fields: a product's id and its name */
	protected ArrayList<SelectItem> accounts;
	/**
	 * Same SelectItem shape as accounts; isValid needs at least one entry.
	 */
	protected ArrayList<SelectItem> accountsForDebiting;
	protected String agreement;
	protected InfoBlock infoBlock;
	/**
	 * The bounds are boxed; a missing bound stays null rather than 0, and writeValue and readValue
	 * keep it null through a parcel.
	 */
	protected Double minSum;
	protected Double maxSum;
	protected boolean staticEntryAmount;
	protected boolean openAccountEnabled;

	public VCardIssueForm(JSONObject json) {
		// Both lists are never null after JSON parsing; products returns an empty list when the
		// array is missing.
		accounts = products(json.optJSONArray("accounts"));
		accountsForDebiting = products(json.optJSONArray("accountsForDebiting"));
		agreement = JsonParser.getNullableString(json, "agreement");
		infoBlock = InfoBlock.parse(json.optJSONObject("infoBlock"));
		minSum = JsonParser.getNullableDouble(json, "minSum");
		maxSum = JsonParser.getNullableDouble(json, "maxSum");
		staticEntryAmount = JsonParser.getBoolean(json, "staticEntryAmount");
		openAccountEnabled = JsonParser.getBoolean(json, "openAccountEnabled");
	}

	/**
	 * Always returns a list; a missing array ends the loop at once and gives an empty list.
	 */
	private static ArrayList<SelectItem> products(JSONArray array) {
		ArrayList<SelectItem> products = new ArrayList<>();
		// array is checked on every pass, so a null array never reaches length().
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject product = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the result can be shorter than the
			// array.
			if (product != null) {
				products.add(new SelectItem(JsonParser.getNullableString(product, "productId"), JsonParser.getNullableString(product, "name")));
			}
		}
		return products;
	}

	public static VCardIssueForm parse(JSONObject json) {
		return json == null ? null : new VCardIssueForm(json);
	}

	/**
	 * A form without accounts to debit can't issue a card.
	 */
	public boolean isValid() {
		// After JSON parsing this list is never null, so the check decides on emptiness. Example:
		// a server answer without "accountsForDebiting" gives an empty list and false.
		return accountsForDebiting != null && !accountsForDebiting.isEmpty();
	}

	public ArrayList<SelectItem> getAccounts() {
		return accounts;
	}

	public ArrayList<SelectItem> getAccountsForDebiting() {
		return accountsForDebiting;
	}

	public String getAgreement() {
		return agreement;
	}

	public InfoBlock getInfoBlock() {
		return infoBlock;
	}

	public Double getMinSum() {
		return minSum;
	}

	public Double getMaxSum() {
		return maxSum;
	}

	public boolean hasStaticEntryAmount() {
		return staticEntryAmount;
	}

	public boolean isOpenAccountEnabled() {
		return openAccountEnabled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor exactly; the two SelectItem lists come
		// first.
		dest.writeTypedList(accounts);
		dest.writeTypedList(accountsForDebiting);
		dest.writeString(agreement);
		dest.writeParcelable(infoBlock, flags);
		dest.writeValue(minSum);
		dest.writeValue(maxSum);
		dest.writeByte((byte) (staticEntryAmount ? 1 : 0));
		dest.writeByte((byte) (openAccountEnabled ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected VCardIssueForm(Parcel in) {
		accounts = in.createTypedArrayList(SelectItem.CREATOR);
		accountsForDebiting = in.createTypedArrayList(SelectItem.CREATOR);
		agreement = in.readString();
		infoBlock = in.readParcelable(InfoBlock.class.getClassLoader());
		minSum = (Double) in.readValue(Double.class.getClassLoader());
		maxSum = (Double) in.readValue(Double.class.getClassLoader());
		staticEntryAmount = in.readByte() != 0;
		openAccountEnabled = in.readByte() != 0;
	}

	public static final Creator<VCardIssueForm> CREATOR = new Creator<VCardIssueForm>() {
		@Override
		public VCardIssueForm createFromParcel(Parcel in) {
			return new VCardIssueForm(in);
		}

		@Override
		public VCardIssueForm[] newArray(int size) {
			return new VCardIssueForm[size];
		}
	};
}
