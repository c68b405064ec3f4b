/*
 * Builds the lists of accounts and cards that a payment form's product selector may offer.
 * getAccountsAndCards flattens the client's accounts into one list, each open account followed by
 * its active cards, leaving out credit-card accounts themselves but keeping their cards. The other
 * two methods filter that list: one by QR cash withdrawal, the other by the selector type's
 * direction and card rules, the related product and account permissions. validateAccountsInfo also
 * adds other-bank cards for C2C_OTHER types and throws when a required selector is left with
 * nothing.
 */
package ru.taltavia.faktura.multibank.datamanager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Limit;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.model.Permissions;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The products a payment field may offer: of the client's accounts and cards, those the kind of
 * field (what it takes money from or puts it on) allows.
 */
public class AccountsListsHelper {

	/**
	 * The open accounts (not those of credit cards) and their working cards.
	 */
	public static PayProductsList getAccountsAndCards(List<Account> accounts) {
		// The capacity assumes about one account plus one card per account and only sizes the
		// backing list.
		PayProductsList list = new PayProductsList(accounts == null ? 0 : accounts.size() * 2);
		if (accounts != null) {
			for (Account account : accounts) {
				// A closed account is skipped together with all its cards.
				if (account.isClose()) {
					continue;
				}
				// A credit-card account is left out, but the loop below still adds its active
				// cards.
				if (!account.isCRD()) {
					list.addPayProduct(account);
				}
				for (Limit limit : account.getLimits()) {
					for (Card card : limit.getCards()) {
						if (card.isActive()) {
							list.addPayProduct(card);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * The cards from which cash can be taken by a QR code at an ATM.
	 */
	public static List<SelectItem> getCashWithdrawalCards(AccountsInfo accountsInfo) {
		List<SelectItem> result = new ArrayList<>();
		if (accountsInfo != null) {
			// A null accountsInfo gives an empty list. Accounts are dropped here, and only
			// QR-enabled cards remain.
			for (PayProduct product : getAccountsAndCards(accountsInfo.getAccounts()).getProducts()) {
				if (product instanceof Card && ((Card) product).isCashWithdrawalByQrCode()) {
					result.add(new SelectItem(product.getProductId(), product.getPayName()));
				}
			}
		}
		return result;
	}

	/**
	 * The products of a field of this kind: its money side (what may be paid from or to), cards only
	 * for card transfers, without the related field's product (and the products of its account) and the excluded one. A required
	 * field with nothing to offer is an error.
	 */
	public static PayProductsList validateAccountsInfo(AccountsInfo accountsInfo, AccountComboboxType type,
														PayProduct related, boolean required, String excludeId)
			throws NoPayAccountsException {
		List<PayProduct> result = new ArrayList<>();
		// a card's bonuses come off the card; they go on to an account or a card
		boolean cardsOnly = type.name().startsWith("C2C") || type.name().contains("ONLY_CARD")
				|| type == AccountComboboxType.CARD_BONUS_TRANSFER_OFF;
		if (accountsInfo != null) {
			for (PayProduct product : getAccountsAndCards(accountsInfo.getAccounts()).getProducts()) {
				if (cardsOnly && !(product instanceof Card)) {
					continue;
				}
				// a card and its own account hold the same money: no transfer between them
				if (related != null && (related.equalIds(product) || related.getAccount() != null
						&& product.getAccount() != null && related.getAccount().getId() == product.getAccount().getId())) {
					continue;
				}
				// The excluded id is compared as a string with TextUtils.equals, which accepts
				// nulls.
				if (excludeId != null && TextUtils.equals(excludeId, product.getProductId())) {
					continue;
				}
				Permissions permissions = product.getAccount() == null ? null : product.getAccount().getPermissions();
				// Products without an account or permissions are always allowed. A write-off type
				// needs paying or debit rights, and any other type needs credit rights.
				boolean allowed = permissions == null
						|| (type.isWriteOff() ? permissions.isCanPay() || permissions.isDebitAvailable() : permissions.isCreditAvailable());
				if (allowed) {
					result.add(product);
				}
			}
			boolean otherCards = type.name().startsWith("C2C_OTHER");
			// Other-bank cards skip the permission and excludeId checks and are added after the
			// client's own products. Only the related card is left out.
			if (otherCards && accountsInfo.getB2pCards() != null) {
				for (B2PCard card : accountsInfo.getB2pCards()) {
					if (related == null || !related.equalIds(card)) {
						result.add(card);
					}
				}
			}
		}
		PayProductsList list = new PayProductsList(result);
		// For example, C2C_OTHER allows adding another card, but a C2C_OTHER name containing
		// NOT_SAVED does not.
		list.setCanAddOtherCard(type.name().startsWith("C2C_OTHER") && !type.name().contains("NOT_SAVED"));
		// It throws only when the field is required, the list is empty and the list reports that
		// no new product can be added in the control.
		if (required && list.isEmptyPayProducts() && !list.isCanAddNewProductInControl()) {
			throw new NoPayAccountsException(FakturaApp.getAppContext().getString(R.string.core_no_pay_accounts));
		}
		return list;
	}
}
