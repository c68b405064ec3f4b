package ru.taltavia.faktura.multibank.model.creditvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.CreditProduct;

/**
 * The answer on the client's credits: either the products to apply for (with the agreement's
 * text), or the client's applications with the bank's variants and a comment on them.
 */
public class CreditVariantsTO implements Parcelable {

	protected ArrayList<CreditProduct> creditProducts;
	protected String agreement;
	protected ArrayList<CreditApplicationVariantTO> creditApplications;
	protected String comment;

	protected CreditVariantsTO(JSONObject json) {
		JSONArray products = json.optJSONArray("creditProducts");
		if (products != null) {
			creditProducts = new ArrayList<>();
			for (int i = 0; i < products.length(); i++) {
				CreditProduct product = CreditProduct.parse(products.optJSONObject(i));
				if (product != null) {
					creditProducts.add(product);
				}
			}
		}
		agreement = JsonParser.getNullableString(json, "agreement");
		creditApplications = new ArrayList<>();
		JSONArray applications = json.optJSONArray("creditApplications");
		for (int i = 0; applications != null && i < applications.length(); i++) {
			CreditApplicationVariantTO application = CreditApplicationVariantTO.parse(applications.optJSONObject(i));
			if (application != null) {
				creditApplications.add(application);
			}
		}
		comment = JsonParser.getNullableString(json, "comment");
	}

	public static CreditVariantsTO parse(JSONObject json) {
		return json == null ? null : new CreditVariantsTO(json);
	}

	public List<CreditProduct> getCreditProducts() {
		return creditProducts;
	}

	public String getAgreement() {
		return agreement;
	}

	public List<CreditApplicationVariantTO> getCreditApplications() {
		return creditApplications;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (creditProducts != null ? 1 : 0));
		if (creditProducts != null) {
			dest.writeTypedList(creditProducts);
		}
		dest.writeString(agreement);
		dest.writeTypedList(creditApplications);
		dest.writeString(comment);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditVariantsTO(Parcel in) {
		if (in.readByte() != 0) {
			creditProducts = in.createTypedArrayList(CreditProduct.CREATOR);
		}
		agreement = in.readString();
		creditApplications = in.createTypedArrayList(CreditApplicationVariantTO.CREATOR);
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
