/*
 * Holds a credit overview response, either the products the client may apply for or the existing
 * applications with their variants. It is parsed from JSON and passed around as a Parcelable. The
 * JSON constructor keeps creditProducts null when the array is absent but always builds
 * creditApplications. writeToParcel adds a flag byte so that the null survives the parcel, and its
 * field order must match the Parcel constructor's.
 */
package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditProduct;

/**
 * What the client can do about credit now: the products to apply for (when there is no
 * application), or the applications with the variants of the bank's decision.
 */
public class CreditVariantsTO implements Parcelable {

	protected ArrayList<CreditProduct> creditProducts;
	protected ArrayList<CreditApplicationVariantTO> creditApplications;
	protected String agreement;
	protected String comment;

	protected CreditVariantsTO(JSONObject json) {
		JSONArray products = json.optJSONArray("creditProducts");
		// Only a present array creates the list, so null versus empty tells whether the server
		// sent products at all; elements that CreditProduct.parse returns as null are dropped.
		if (products != null) {
			creditProducts = new ArrayList<>(products.length());
			for (int i = 0; i < products.length(); i++) {
				CreditProduct product = CreditProduct.parse(products.optJSONObject(i));
				if (product != null) {
					creditProducts.add(product);
				}
			}
		}
		// Always a list, empty when the array is missing, unlike creditProducts.
		creditApplications = new ArrayList<>();
		JSONArray applications = json.optJSONArray("creditApplications");
		for (int i = 0; applications != null && i < applications.length(); i++) {
			CreditApplicationVariantTO application = CreditApplicationVariantTO.parse(applications.optJSONObject(i));
			if (application != null) {
				creditApplications.add(application);
			}
		}
		agreement = JsonParser.getNullableString(json, "agreement");
		comment = JsonParser.getNullableString(json, "comment");
	}

	public static CreditVariantsTO parse(JSONObject json) {
		return json == null ? null : new CreditVariantsTO(json);
	}

	/**
	 * The products to apply for; null when the client has applications instead.
	 */
	public ArrayList<CreditProduct> getCreditProducts() {
		return creditProducts;
	}

	public ArrayList<CreditApplicationVariantTO> getCreditApplications() {
		return creditApplications;
	}

	public String getAgreement() {
		return agreement;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The byte records whether creditProducts was null; the Parcel constructor reads it first
		// and drops the list when the byte is 0, so a null list comes back null rather than empty.
		dest.writeByte((byte) (creditProducts == null ? 0 : 1));
		dest.writeTypedList(creditProducts);
		dest.writeTypedList(creditApplications);
		dest.writeString(agreement);
		dest.writeString(comment);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditVariantsTO(Parcel in) {
		boolean hasProducts = in.readByte() != 0;
		// The list is read even when the flag says null, to move past what writeTypedList wrote
		// before the applications.
		ArrayList<CreditProduct> products = in.createTypedArrayList(CreditProduct.CREATOR);
		creditProducts = hasProducts ? products : null;
		creditApplications = in.createTypedArrayList(CreditApplicationVariantTO.CREATOR);
		agreement = in.readString();
		comment = in.readString();
	}

	public static final Creator<CreditVariantsTO> CREATOR = new Creator<CreditVariantsTO>() {
		@Override
		public CreditVariantsTO createFromParcel(Parcel in) {
			return new CreditVariantsTO(in);
		}

		@Override
		public CreditVariantsTO[] newArray(int size) {
			return new CreditVariantsTO[size];
		}
	};
}
