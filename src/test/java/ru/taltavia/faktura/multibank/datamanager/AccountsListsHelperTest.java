/*
 * Checks which products AccountsListsHelper.validateAccountsInfo offers to a transfer field, given
 * the product chosen in the other field. The helpers build account JSON in the shape
 * AccountsInfo.parse reads, optionally with one card, and reduce the offered products to their
 * product ids for comparison. Each call passes the accounts, the field's type, the other field's
 * choice, whether the field is required and a product id. It throws NoPayAccountsException when a
 * required field is left with nothing.
 */
package ru.taltavia.faktura.multibank.datamanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The products a transfer's field offers against the other field's choice (replenishing a card
 * from an own account, paying a loan).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsListsHelperTest {

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	/**
	 * canPay sets both canPay and debitAvailable, so false makes an account one that cannot be
	 * paid from. cardTail, when given, adds one card AC_<id>_C1 ending in those four digits under
	 * the account's limits.
	 */
	private static JSONObject account(long id, boolean canPay, String cardTail) throws Exception {
		JSONObject rub = new JSONObject().put("code", "RUB").put("shortName", "₽").put("roundDecimals", 2);
		JSONObject account = new JSONObject().put("id", id).put("productId", "AC_" + id).put("name", "Счёт " + id)
				.put("number", "408178100000000000" + id).put("bankId", 1).put("currency", rub).put("balance", 1000.0)
				.put("permissions", new JSONObject().put("canPay", canPay).put("debitAvailable", canPay).put("creditAvailable", true))
				.put("limits", new JSONArray());
		if (cardTail != null) {
			account.getJSONArray("limits").put(new JSONObject().put("cards", new JSONArray().put(new JSONObject()
					.put("id", id * 10).put("productId", "AC_" + id + "_C1").put("accountId", id).put("auxInfoCode", "C1")
					.put("name", "Карта").put("number", "4276 **** **** " + cardTail).put("last4Pan", cardTail)
					.put("status", "WORK").put("bankId", 1).put("currency", rub).put("balance", 1000.0))));
		}
		return account;
	}

	private static AccountsInfo info(JSONObject... accounts) {
		JSONArray array = new JSONArray();
		for (JSONObject account : accounts) array.put(account);
		// The parsed list is wrapped in a new AccountsInfo, the form the helper takes.
		return new AccountsInfo(AccountsInfo.parse(array));
	}

	private static List<String> ids(List<PayProduct> products) {
		List<String> ids = new ArrayList<>();
		for (PayProduct product : products) ids.add(product.getProductId());
		return ids;
	}

	@Test
	public void aCardAndItsOwnAccountAreNeverOfferedAgainstEachOther() throws Exception {
		AccountsInfo info = info(account(101, true, "4821"), account(102, true, null));
		Account current = info.getAccounts().get(0);
		PayProduct card = current.getLimits().get(0).getCards().get(0);

		// With the card of account 101 chosen in the other field, the write-off list offers only
		// AC_102; neither AC_101 nor its card appears.
		List<String> from = ids(AccountsListsHelper.validateAccountsInfo(info, AccountComboboxType.OWN_ACC_WRITE_OFF, card, true, null).getProducts());
		assertEquals("[AC_102]", from.toString());
		// Likewise, with account 101 itself chosen, the write-on list leaves out both the account
		// and its card.
		List<String> to = ids(AccountsListsHelper.validateAccountsInfo(info, AccountComboboxType.OWN_ACC_WRITE_ON, current, true, null).getProducts());
		assertEquals("[AC_102]", to.toString());
	}

	@Test
	public void aWriteOffFieldOffersOnlyWhatMayBePaidFromAndARequiredEmptyOneIsRefused() throws Exception {
		AccountsInfo info = info(account(101, true, null), account(102, false, null));
		// Account 102 lacks canPay, so a loan payment offers AC_101 only.
		assertEquals("[AC_101]", ids(AccountsListsHelper.validateAccountsInfo(info, AccountComboboxType.P_LOAN, null, true, null).getProducts()).toString());
		// the only account to pay from is the loan's own one
		assertTrue(AccountsListsHelper.validateAccountsInfo(info, AccountComboboxType.P_LOAN, null, false, "AC_101").getProducts().isEmpty());
		try {
			// Required this time, with the loan's own account excluded, the field has nothing left
			// and the call throws; the non-required call above returned an empty list instead.
			AccountsListsHelper.validateAccountsInfo(info, AccountComboboxType.P_LOAN, null, true, "AC_101");
			fail("a required field with nothing to pay from");
		} catch (NoPayAccountsException expected) {
			// refused
		}
	}
}
