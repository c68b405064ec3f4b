/*
 * Holds the products one payment field offers, together with two flags for whether the client may
 * add another bank's card or a new account there. The combined checks answer whether any add
 * option exists, whether both exist, and whether a transfer pair lacks a second distinct product.
 * The list is copied in on construction and replacement, while getProducts hands out the live
 * list. Products and flags travel through a Parcel in a fixed order.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a payment field offers, and what the client may add to it there (another bank's
 * card, a new account).
 */
public class PayProductsList implements Parcelable {

	private List<PayProduct> products;
	private boolean canAddOtherCard;
	private boolean canAddNewAccount;

	public PayProductsList(int capacity) {
		// The capacity is only a sizing hint; the list starts empty.
		products = new ArrayList<>(capacity);
	}

	public PayProductsList(List<? extends PayProduct> products) {
		// Copies the given list so later changes to it do not reach here; a null list becomes an
		// empty one.
		this.products = products == null ? new ArrayList<PayProduct>() : new ArrayList<PayProduct>(products);
	}

	public List<PayProduct> getProducts() {
		return products;
	}

	public void setProducts(List<? extends PayProduct> products) {
		// Copies too, but unlike the constructor a null list here throws from the ArrayList
		// constructor.
		this.products = new ArrayList<PayProduct>(products);
	}

	public void addPayProduct(PayProduct product) {
		products.add(product);
	}

	public PayProduct get(int position) {
		return products.get(position);
	}

	/**
	 * The product a control offers first; null when there is none.
	 */
	public PayProduct getFirstProduct() {
		// Null on an empty list instead of the IndexOutOfBoundsException get(0) would throw.
		return isEmptyPayProducts() ? null : get(0);
	}

	public int getProductsSize() {
		return products.size();
	}

	public boolean isEmptyPayProducts() {
		return products.isEmpty();
	}

	public void setCanAddOtherCard(boolean canAddOtherCard) {
		this.canAddOtherCard = canAddOtherCard;
	}

	public void setCanAddNewAccount(boolean canAddNewAccount) {
		this.canAddNewAccount = canAddNewAccount;
	}

	public boolean isCanAddOtherCardInControl() {
		return canAddOtherCard;
	}

	public boolean isCanAddNewAccountInControl() {
		return canAddNewAccount;
	}

	/**
	 * True when at least one kind of product can be added in the control; the next check needs
	 * both.
	 */
	public boolean isCanAddNewProductInControl() {
		return canAddOtherCard || canAddNewAccount;
	}

	public boolean isCanAddMoreThanOneProductInControl() {
		return canAddOtherCard && canAddNewAccount;
	}

	/**
	 * Between this list and the related one there is only one product, so a transfer between
	 * them needs one more: adding a product here resolves it.
	 */
	public boolean canResolveConflictJustAddingOneTypeOfProduct(PayProductsList related) {
		if (related == null) {
			// Without a related list the answer is whether this list holds at most one product.
			return products.size() <= 1;
		}
		// Builds the union of both lists, matched by equalIds, and counts it. With own [card 5]
		// and related [card 5] the union is 1, so the answer is true; adding related account 7
		// makes it 2, so false.
		List<PayProduct> all = new ArrayList<>(products);
		for (PayProduct product : related.products) {
			boolean same = false;
			for (PayProduct own : all) {
				if (own.equalIds(product)) {
					same = true;
					break;
				}
			}
			if (!same) {
				all.add(product);
			}
		}
		// Duplicates inside this list itself are not merged, so two copies of one product count as
		// two.
		return all.size() <= 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The products go first, then the two flags, in the order the Parcel constructor reads
		// them.
		dest.writeList(products);
		dest.writeByte((byte) (canAddOtherCard ? 1 : 0));
		dest.writeByte((byte) (canAddNewAccount ? 1 : 0));
	}

	@SuppressWarnings("unchecked")
	protected PayProductsList(Parcel in) {
		products = new ArrayList<>();
		// Items are rebuilt with PayProduct's class loader, so each concrete subclass must be
		// reachable through it.
		in.readList(products, PayProduct.class.getClassLoader());
		canAddOtherCard = in.readByte() == 1;
		canAddNewAccount = in.readByte() == 1;
	}

	public static final Creator<PayProductsList> CREATOR = new Creator<PayProductsList>() {
		@Override
		public PayProductsList createFromParcel(Parcel in) {
			return new PayProductsList(in);
		}

		@Override
		public PayProductsList[] newArray(int size) {
			return new PayProductsList[size];
		}
	};
}
