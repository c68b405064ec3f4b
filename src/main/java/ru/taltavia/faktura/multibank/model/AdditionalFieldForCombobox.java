/*
 * Adds no behavior to Field; it only creates one from a value and a display text.
 */
package ru.taltavia.faktura.multibank.model;

import ru.taltavia.faktura.multibank.model.forms.Field;

/**
 * An extra row offered in an accounts combo box besides the client's products (e.g. open a new
 * account): its value and its text.
 */
public class AdditionalFieldForCombobox extends Field {

	public AdditionalFieldForCombobox(String value, String name) {
		// Field gets the two texts in the reverse order, name first.
		super(name, value);
	}
}
