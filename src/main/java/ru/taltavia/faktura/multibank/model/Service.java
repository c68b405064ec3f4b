/*
 * A payable catalogue service parsed from JSON and carried in a Parcel. As a PaymentItem it
 * reports its id, name and category name, and opens its payment form through
 * ServicePaymentFragment. The category code is used only to build that form.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.ui.fragment.ServicePaymentFragment;

/**
 * A service of the catalogue that the client can pay (a mobile operator, a utility, ...).
 */
public class Service implements PaymentItem {

	private String id;
	private String name;
	private String categoryCode;
	private String categoryName;
	private PfmIcon pfmIcon;

	/**
	 * The only way to build a Service from JSON; a null object gives null, and the private
	 * constructor leaves the fields for this method to fill.
	 */
	public static Service parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		Service service = new Service();
		service.id = JsonParser.getNullableString(json, "id");
		service.name = JsonParser.getNullableString(json, "name");
		service.categoryCode = JsonParser.getNullableString(json, "categoryCode");
		service.categoryName = JsonParser.getNullableString(json, "categoryName");
		service.pfmIcon = PfmIcon.parse(json.optJSONObject("pfmIcon"));
		return service;
	}

	private Service() {
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTypeName() {
		// The item's type name is its category name.
		return categoryName;
	}

	public PfmIcon getPfmIcon() {
		return pfmIcon;
	}

	@Override
	public Fragment getFormFragment() {
		// The form receives the service's name, id and category code, not the category name.
		return ServicePaymentFragment.newInstanceFromService(name, id, categoryCode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(categoryCode);
		dest.writeString(categoryName);
		// Fields go in the order the Parcel constructor reads them; pfmIcon may be null.
		dest.writeParcelable(pfmIcon, flags);
	}

	protected Service(Parcel in) {
		id = in.readString();
		name = in.readString();
		categoryCode = in.readString();
		categoryName = in.readString();
		pfmIcon = in.readParcelable(PfmIcon.class.getClassLoader());
	}

	public static final Creator<Service> CREATOR = new Creator<Service>() {
		@Override
		public Service createFromParcel(Parcel in) {
			return new Service(in);
		}

		@Override
		public Service[] newArray(int size) {
			return new Service[size];
		}
	};
}
