/*
 * Describes what an operation list row needs from an operation: amounts and currencies, text
 * lines, date, icons, state, bonus and cashback amounts and template data. It also carries flags
 * for the actions offered, and every implementation must be parcelable.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcelable;

/**
 * An operation as the lists of operations show it: its sums, texts, icon, state and what may be
 * done with it.
 */
public interface AdapterOperation extends Parcelable {

	Double getAmount();

	Double getSubAmount();

	Currency getSubCurrency();

	Currency getCurrency();

	String getTopString();

	String getBottomString();

	String getDate();

	String getPfmIcon();

	boolean canSendPrintedForm();

	boolean canRepeat();

	boolean canAddToFavorite();

	boolean showSecondSum();

	String getSbpId();

	String getSbpOperDateTime();

	long getPfmOperationId();

	State getState();

	/**
	 * setState is the only setter, so the state is the one part a holder of this interface can
	 * change.
	 */
	void setState(State state);

	LoyaltySettings getLoyaltySettings(long bankId);

	Double getBonusAmount();

	boolean isBonusAvailable();

	boolean isBonusCashbackAvailable();

	Double getCashbackAmount();

	Double getBonusCashbackAmount();

	String getTemplateIconType();

	Long getTemplateId();

	String getTemplateName();

	boolean hce();
}
