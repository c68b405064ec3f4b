/*
 * Builds account information for display, both as views and as plain text. addCodes inflates a
 * toolbar, fills its inner layout with one row per account or card code through this PropsHelper
 * subclass, and returns null if no row was added. The two text builders return multi-line strings
 * made of "label: value" lines, each ending in "\n", and skip every part that is empty or null.
 * The currency variant also adds English bank data and either currency properties or a SWIFT line.
 */
package ru.taltavia.faktura.multibank.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountCode;
import ru.taltavia.faktura.multibank.model.BankDetails;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.CurrencyProperty;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetails;
import ru.taltavia.faktura.multibank.model.CurrencyPropertyDetailsWithGroup;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class AccountInfoHelper extends PropsHelper {

	private AccountInfoHelper(LinearLayout containerLayout) {
		super(containerLayout);
	}

	public static View addCodes(Context context, Account account, Card card) {
		// With both inputs null there is nothing to show; otherwise at least one of the two
		// supplies the currency.
		if (account == null && card == null) return null;
		View view = View.inflate(context, R.layout.expand_toolbar, null);
		if (FakturaApp.isLiteMode()) {
			view.setBackgroundColor(UiUtils.TOOLBAR_BG_DARK_COLOR);
		}
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.inner_layout);
		AccountInfoHelper helper = new AccountInfoHelper(layout);
		// The account's currency wins whenever an account is given, so card codes are then
		// formatted with the account's currency.
		Currency currency = account == null ? card.getCurrency() : account.getCurrency();
		boolean added = false;
		// The |= operator always evaluates the right-hand side, so card codes are still added
		// after account codes succeed; using || would skip them.
		added |= addCodes(helper, currency, account == null ? null : account.getCodes());
		added |= addCodes(helper, currency, card == null ? null : card.getCodes());
		// Returns null rather than an empty toolbar when neither list produced a row.
		if (!added) return null;
		return view;
	}

	// true if at least one code was added
	private static boolean addCodes(AccountInfoHelper helper, Currency currency, List<AccountCode> codes) {
		boolean added = false;
		if (codes != null && !codes.isEmpty()) {
			for (AccountCode info : codes) {
				// Type 0 is shown as an amount in the given currency, type 1 through addPropsView,
				// and any other type as a plain inline string.
				switch (info.getType()) {
					case 0:
						added |= helper.addDoubleInline(info.getName(), info.getDoubleValue(), currency);
						break;
					case 1:
						added |= helper.addPropsView(info.getName(), info.getValue(), true);
						break;
					default:
						added |= helper.addStringInline(info.getName(), info.getValue());
						break;
				}
			}
		}
		return added;
	}

	public static String getAccountDetails(Context context, final String accountNumber, long bankId,
										   Currency currency, final String accountRecipient, final int descRecipientLabel) {
		// The bank details are looked up by id; if the lookup gives null, the bank section is
		// simply left out.
		BankDetails details = BanksHelper.getBankInfo(bankId);
		return getAccountDetails(context, accountNumber, details, currency, accountRecipient, descRecipientLabel);
	}

	public static String getAccountDetails(Context context, final String accountNumber, BankDetails details,
										   Currency currency, final String accountRecipient, final int descRecipientLabel) {
		StringBuilder text = new StringBuilder();
		// Only the parts that are present are written; for example, an account number and a
		// currency alone give two lines.
		if (!TextUtils.isEmpty(accountNumber)) {
			text.append(context.getString(R.string.account_props_number));
			text.append(": ");
			text.append(accountNumber);
			text.append("\n");
		}
		if (details != null) {
			text.append(details.getDetails(context));
			text.append("\n");
		}
		if (currency != null) {
			text.append(context.getString(R.string.account_props_currency_long));
			text.append(": ");
			text.append(currency.toString());
			text.append("\n");
		}
		if (!TextUtils.isEmpty(accountRecipient)) {
			// The caller supplies the label's string resource id for the recipient line.
			text.append(context.getString(descRecipientLabel));
			text.append(": ");
			text.append(accountRecipient);
			text.append("\n");
		}
		return text.toString();
	}

	public static String getAccountCurrencyDetails(Context context, final String accountNumber, BankDetails details,
												   Currency currency, final String accountRecipient,
												   final CurrencyProperty curProperty) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(accountNumber)) {
			text.append(context.getString(R.string.account_props_number));
			text.append(": ");
			text.append(accountNumber);
			text.append("\n");
		}
		if (details != null) {
			// Uses getDetailsWithoutInnKpp here instead of getDetails.
			text.append(details.getDetailsWithoutInnKpp(context));
			text.append("\n");
		}
		if (currency != null) {
			text.append(context.getString(R.string.account_props_currency_long));
			text.append(": ");
			text.append(currency.toString());
			text.append("\n");
		}
		if (!TextUtils.isEmpty(accountRecipient)) {
			text.append(context.getString(R.string.account_props_recipient));
			text.append(": ");
			text.append(accountRecipient);
			text.append("\n");
		}
		// English bank name and address lines follow the recipient line, and each needs non-empty
		// details.
		if (details != null && !TextUtils.isEmpty(details.getEnName())) {
			text.append(context.getString(R.string.cur_payee_bank));
			text.append(": ");
			text.append(details.getEnName());
			text.append("\n");
		}
		if (details != null && !TextUtils.isEmpty(details.getEnLegalAddress())) {
			text.append(context.getString(R.string.cur_payee_bank_address));
			text.append(": ");
			text.append(details.getEnLegalAddress());
			text.append("\n");
		}
		// The SWIFT line appears only when curProperty is null; when a property set is given, its
		// entries are written in its place.
		if (curProperty != null) {
			List<CurrencyPropertyDetails> curPropertyDetails = curProperty.getCurPropertyDetails();
			if (curPropertyDetails != null) {
				for (CurrencyPropertyDetails prop : curPropertyDetails) {
					text.append(prop.getName());
					text.append(": ");
					text.append(prop.getValue());
					text.append("\n");
				}
			}
			List<CurrencyPropertyDetailsWithGroup> curPropertyDetailsWithGroup = curProperty.getCurPropertyDetailsWithGroup();
			if (curPropertyDetailsWithGroup != null) {
				// Each group is written as a blank line, then its name, then its entries indented
				// by two spaces, such as "\nGroup\n  Name: value\n".
				for (CurrencyPropertyDetailsWithGroup groupCurrencyPropertyDetails : curPropertyDetailsWithGroup) {
					text.append("\n");
					text.append(groupCurrencyPropertyDetails.getGroupName());
					text.append("\n");
					// Unlike the flat list above, a group's detail list is iterated without a null
					// check, so it must be non-null.
					for (CurrencyPropertyDetails propertyDetails : groupCurrencyPropertyDetails.getCurPropertyDetails()) {
						text.append("  ");
						text.append(propertyDetails.getName());
						text.append(": ");
						text.append(propertyDetails.getValue());
						text.append("\n");
					}
				}
			}
		} else if (details != null && !TextUtils.isEmpty(details.getSwift())) {
			text.append(context.getString(R.string.cur_payee_bank_swift));
			text.append(": ");
			text.append(details.getSwift());
			text.append("\n");
		}
		return text.toString();
	}
}
