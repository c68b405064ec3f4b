/*
 * Holds the history filter: a period given by from and to dates with a display name, plus either
 * all products or one product id. The screen mutates it through the two setters, clones it to keep
 * an independent copy, and moves it through a Parcel. Only the dates decide whether a period is
 * active.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the history shows: a period (server dates and the name it is shown under) and either all
 * the client's products or one of them.
 */
public class PfmFilter implements Parcelable, Cloneable {

	protected boolean allProducts;
	protected String productId;
	protected String from;
	protected String to;
	protected String name;

	public PfmFilter(boolean allProducts) {
		this.allProducts = allProducts;
	}

	public void setPeriod(String from, String to, String name) {
		this.from = from;
		this.to = to;
		this.name = name;
	}

	/**
	 * Sets both together, so a product id and the all-products flag are always updated as a pair.
	 */
	public void setProductId(String productId, boolean allProducts) {
		this.productId = productId;
		this.allProducts = allProducts;
	}

	/**
	 * A period is chosen.
	 */
	public boolean hasFilter() {
		// Only the dates count: a name with both dates null still means no period.
		return from != null || to != null;
	}

	public boolean isAllProducts() {
		return allProducts;
	}

	public String getProductId() {
		return productId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getName() {
		return name;
	}

	@Override
	public PfmFilter clone() {
		try {
			// A field-by-field copy is enough, because every field is a boolean or an immutable
			// String, so the clone changes independently.
			return (PfmFilter) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be thrown, since the class implements Cloneable; it is rethrown as an error
			// only to satisfy the checked signature.
			throw new AssertionError(e);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag goes first as 1 or 0, then the strings, in the order the Parcel constructor
		// reads them.
		dest.writeByte((byte) (allProducts ? 1 : 0));
		dest.writeString(productId);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected PfmFilter(Parcel in) {
		allProducts = in.readByte() != 0;
		productId = in.readString();
		from = in.readString();
		to = in.readString();
		name = in.readString();
	}

	public static final Creator<PfmFilter> CREATOR = new Creator<PfmFilter>() {
		@Override
		public PfmFilter createFromParcel(Parcel in) {
			return new PfmFilter(in);
		}

		@Override
		public PfmFilter[] newArray(int size) {
			return new PfmFilter[size];
		}
	};
}
