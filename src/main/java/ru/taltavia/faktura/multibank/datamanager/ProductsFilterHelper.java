package ru.taltavia.faktura.multibank.datamanager;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Product;
import ru.taltavia.faktura.multibank.ui.dialog.ObjectsFilterDialog;

/**
 * Chooses the products a list shows. The mode: 0 all, 1 the visible ones (not hidden by the
 * client), 2 the hidden ones. Closed products are shown when the filter of their type
 * (ObjectsFilterDialog) says so, and only those meant for the finances page.
 */
public class ProductsFilterHelper<T extends Product> {

	public static final int MODE_ALL = 0;
	public static final int MODE_VISIBLE = 1;
	public static final int MODE_HIDDEN = 2;

	private final int mode;
	private boolean hiddenProducts;

	public ProductsFilterHelper(int mode) {
		this.mode = mode;
	}

	private boolean passesHidden(Product product) {
		if (product.isHidden()) {
			hiddenProducts = true;
		}
		switch (mode) {
			case MODE_VISIBLE:
				return !product.isHidden();
			case MODE_HIDDEN:
				return product.isHidden();
			default:
				return true;
		}
	}

	/**
	 * The products of the list that are shown; the type is the filter type of their closed ones.
	 */
	public <P extends Product> List<P> getVisibleProducts(List<P> products, int type) {
		if (products == null) {
			return null;
		}
		boolean showClosed = ObjectsFilterDialog.getValueOfCheckbox(type);
		List<P> result = new ArrayList<>();
		for (P product : products) {
			if (product.isShowAtFinancesPage() && passesHidden(product) && (showClosed || !product.isClose())) {
				result.add(product);
			}
		}
		return result;
	}

	/**
	 * The products shown by the hidden mode alone (closed ones too, when withClosed).
	 */
	public <P extends Product> List<P> getVisibleProducts(List<P> products, boolean withClosed) {
		if (products == null) {
			return null;
		}
		List<P> result = new ArrayList<>();
		for (P product : products) {
			if (passesHidden(product) && (withClosed || !product.isClose())) {
				result.add(product);
			}
		}
		return result;
	}

	/**
	 * Some products were left out (or, in the hidden mode, found) because the client hid them.
	 */
	public boolean hasHiddenProducts() {
		return hiddenProducts;
	}

	/**
	 * The card is shown: with all, whatever its state; else by the hidden mode, and when not
	 * active only if showClosed.
	 */
	public boolean isShowCard(Card card, boolean showClosed, boolean all) {
		if (all) {
			return true;
		}
		return passesHidden(card) && (card.isActive() || showClosed);
	}

	public boolean isShowCard(Card card, boolean onlyActive) {
		return passesHidden(card) && (!onlyActive || card.isActive());
	}

	/**
	 * How many cards of the list share the card's limit.
	 */
	public static int getVisibleCardCountInLimit(List<? extends Product> products, Card card, boolean cacheOnly) {
		int count = 0;
		if (products != null && card != null) {
			for (Product product : products) {
				if (product instanceof Card && ((Card) product).getLimit() == card.getLimit()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * A card before this one in the list shares its limit.
	 */
	public static boolean hasPreviousInLimit(List<? extends Product> products, Card card, int type) {
		if (products == null || card == null) {
			return false;
		}
		for (Product product : products) {
			if (product == card) {
				return false;
			}
			if (product instanceof Card && ((Card) product).getLimit() == card.getLimit()) {
				return true;
			}
		}
		return false;
	}
}
