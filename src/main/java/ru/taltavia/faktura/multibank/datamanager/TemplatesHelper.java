/*
 * Maps a service category code to its order type; a null code gives null without asking
 * Order.Type, and any other code is resolved by Order.Type.getType.
 */
package ru.taltavia.faktura.multibank.datamanager;

import ru.taltavia.faktura.multibank.model.Order;

/**
 * Links between the catalogue of services and the orders of templates.
 */
public class TemplatesHelper {

	/**
	 * The order form type of a service category (a billing category is paid by its billing form).
	 */
	public static Order.Type mapCategoryToOrderType(String categoryCode) {
		return categoryCode == null ? null : Order.Type.getType(categoryCode);
	}
}
