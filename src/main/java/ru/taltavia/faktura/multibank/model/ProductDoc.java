/*
 * Extends Document with a product name whose JSON key each subclass passes in, and maps a document
 * kind to a subclass string resource for its display name.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * An application about one of the client's products (account, deposit, loan, card): the product's
 * name is read from the answer under the subclass's key, shown in the list under the subject, and
 * kept across Parcel round trips after the document's own fields.
 */
public abstract class ProductDoc extends Document {

	private String productName;

	/**
	 * productNameKey is chosen by the subclass; a missing key leaves productName null and drops
	 * that line from getListName.
	 */
	protected ProductDoc(DocKind docKind, JSONObject data, String productNameKey) {
		super(docKind, data);
		productName = JsonParser.getNullableString(data, productNameKey);
	}

	protected ProductDoc(Parcel in) {
		super(in);
		productName = in.readString();
	}

	/**
	 * The name of an application of this kind, or 0 for a kind the subclass does not name (the
	 * subject is its name then).
	 */
	protected abstract int getKindNameRes(DocKind kind);

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public String getListName(Context context) {
		// Joins the subject or kind name, the product name on a new line, and the number: subject
		// "Closure", product "Card" and number "12" give "Closure\nCard №12".
		return (subject == null ? getName(context) : subject) + (productName == null ? "" : "\n" + productName) + (number == null ? "" : " №" + number);
	}

	@Override
	public String getName(Context context) {
		if (context == null || kind == null) {
			return null;
		}
		int res = getKindNameRes(kind);
		return res == 0 ? subject : context.getString(res);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// productName follows Document's fields, matching the Parcel constructor reading it after
		// super(in).
		dest.writeString(productName);
	}
}
