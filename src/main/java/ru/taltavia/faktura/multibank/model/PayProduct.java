/*
 * Forms the common base for anything a payment can be drawn from or sent to, and adds a pay type,
 * number, currency, sum and owning account to Product. Subclasses supply those values, and the
 * defaults here use them for the payment-choice name, the available sum and the list row. Products
 * are matched across lists by pay type plus product id, not by object identity.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A product money can be paid from or to: an account, a card or another bank's card.
 */
public abstract class PayProduct extends Product {

	/**
	 * The values getPayType returns; equalIds compares them, so two products count as the same
	 * only with equal type and id.
	 */
	public static final int PAY_TYPE_ACCOUNT = 0;
	public static final int PAY_TYPE_CARD = 1;
	public static final int PAY_TYPE_B2P_CARD = 2;
	public static final int PAY_TYPE_ADDITIONAL_FIELD = 3;

	protected PayProduct() {
	}

	protected PayProduct(JSONObject json) {
		super(json);
	}

	/**
	 * 0 account, 1 card, 2 another bank's card, 3 a field added to the choice.
	 */
	public abstract int getPayType();

	/**
	 * The name shown in the choice of the product to pay from.
	 */
	public String getPayName() {
		// Falls back to the product's general name unless a subclass overrides it.
		return getName();
	}

	public abstract String getNumber();

	public abstract Currency getCurrency();

	public abstract Double getTotalSum();

	/**
	 * The account the product belongs to (the account itself for an account).
	 */
	public abstract Account getAccount();

	/**
	 * The sum available for a payment to the related product.
	 */
	public Double getPaySum(PayProduct related) {
		// The related product is ignored here, so the full total is offered; subclasses may narrow
		// it.
		return getTotalSum();
	}

	/**
	 * The same product of the server (same kind and productId).
	 */
	public boolean equalIds(PayProduct other) {
		// An account and a card sharing productId "7" are different because their pay types (0 and
		// 1) differ; a null other is never equal.
		return other != null && other.getPayType() == getPayType()
				&& TextUtils.equals(other.getProductId(), getProductId());
	}

	@Override
	public Currency getCurrency(int position) {
		return getCurrency();
	}

	@Override
	public Double getListSum(int position) {
		return getTotalSum();
	}

	protected PayProduct(Parcel in) {
		super(in);
	}
}
