/*
 * Holds a spending limit as the cards that share it and the sums left in each currency. For a
 * chosen card it answers two questions: which currencies to offer, and what sum applies in one of
 * them. In the card's own currency, the card's total takes precedence over the limit's amounts.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A spending limit of an account shared by its cards, with the sums available in each currency.
 */
public class Limit implements Parcelable {

	private ArrayList<Card> cards;
	private ArrayList<TotalAmount> amounts;

	public static Limit parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		Limit limit = new Limit();
		limit.cards = ModelLists.list(json.optJSONArray("cards"), Card::parse);
		limit.amounts = ModelLists.list(json.optJSONArray("amounts"), TotalAmount::parse);
		return limit;
	}

	private Limit() {
	}

	public ArrayList<Card> getCards() {
		return cards;
	}

	public ArrayList<TotalAmount> getAmounts() {
		return amounts;
	}

	/**
	 * The currencies of the limit's sums (the card's own one first).
	 */
	public ArrayList<Currency> getCurrencyList(Card card) {
		// Example: a card in RUB with amounts in USD, RUB and EUR gives RUB, USD, EUR, because
		// contains uses Currency.equals to drop the repeated RUB. A null card gives the amounts'
		// currencies in their own order, skipping null ones.
		ArrayList<Currency> result = new ArrayList<>();
		if (card != null && card.getCurrency() != null) {
			result.add(card.getCurrency());
		}
		for (TotalAmount amount : amounts) {
			if (amount.getCurrency() != null && !result.contains(amount.getCurrency())) {
				result.add(amount.getCurrency());
			}
		}
		return result;
	}

	/**
	 * The sum of the limit in the currency: the card's own sum in its currency, else the limit's
	 * sum in that currency (null when it has none).
	 */
	public Double getAmountFromCurrency(Currency currency, Card card) {
		if (currency == null) {
			return null;
		}
		// The card is checked before the amounts, so for a RUB card asking for RUB, the card's
		// getTotalSum is returned even when amounts also hold a RUB entry.
		if (card != null && currency.equals(card.getCurrency())) {
			return card.getTotalSum();
		}
		// The first amount with an equal currency wins; when none matches, the result is null, the
		// same as for a null currency above.
		for (TotalAmount amount : amounts) {
			if (currency.equals(amount.getCurrency())) {
				return amount.getAmount();
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(cards);
		dest.writeTypedList(amounts);
	}

	protected Limit(Parcel in) {
		cards = in.createTypedArrayList(Card.CREATOR);
		amounts = in.createTypedArrayList(TotalAmount.CREATOR);
	}

	public static final Creator<Limit> CREATOR = new Creator<Limit>() {
		@Override
		public Limit createFromParcel(Parcel in) {
			return new Limit(in);
		}

		@Override
		public Limit[] newArray(int size) {
			return new Limit[size];
		}
	};
}
