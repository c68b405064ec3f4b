/*
 * Lists what a payment search result must provide: an id, a name, a type label and the form that
 * makes the payment. The template and history getters default to "none", so only template-like
 * items override them.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * Something the client can pay from the search of payments: a template, a service, a contact.
 */
public interface PaymentItem extends Parcelable {

	String getId();

	String getName();

	String getTypeName();

	/**
	 * The screen that makes the payment; null when the item opens nothing itself.
	 */
	Fragment getFormFragment();

	/**
	 * The defaults describe an item that is not a template and has no history operation: null
	 * names and ids and a 0 operation id.
	 */
	default String getTemplateName() {
		return null;
	}

	default long getPfmOperationId() {
		return 0L;
	}

	default String getTemplateIconType() {
		return null;
	}

	default Long getTemplateId() {
		return null;
	}
}
