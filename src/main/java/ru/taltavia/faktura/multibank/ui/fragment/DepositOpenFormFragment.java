/*
 * A FormFragment whose fields are the account to fund from, the sum and, when asked, an agreement
 * checkbox; the product id and currency come only from the arguments. requestData makes an
 * AccountsRequestHelper that loads the accounts, and accountsLoaded either checks the form or
 * shows the failure. checkForm passes only after the accounts have loaded. sendActionRequest
 * builds an OpenProductRequest from the two field values and sends it with
 * AccountOpenFormFragment's OpenedListener.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.OpenProductRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.forms.AccountComboboxType;
import ru.taltavia.faktura.multibank.model.forms.AccountsControl;
import ru.taltavia.faktura.multibank.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.model.forms.Validator;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * The order to open a deposit of the chosen product in the chosen currency: the account it is
 * funded from and the sum; with showConditions the client first agrees to the conditions.
 */
public class DepositOpenFormFragment extends FormFragment implements AccountsRequestHelper.Host {
    private static final String PRODUCT_ID = "product_id";
    private static final String CURRENCY_CODE = "currency_code";
    private static final String SHOW_CONDITIONS = "show_conditions";

    private AccountsControl from;
    private TextboxControl amount;
    private AccountsRequestHelper accountsHelper;

    /**
     * The currency code may be null; DepositProductsFragment passes null when a product has no
     * terms.
     */
    public static DepositOpenFormFragment newInstance(long productId, String currencyCode, boolean showConditions) {
        DepositOpenFormFragment fragment = new DepositOpenFormFragment();
        Bundle args = new Bundle();
        args.putLong(PRODUCT_ID, productId);
        args.putString(CURRENCY_CODE, currencyCode);
        args.putBoolean(SHOW_CONDITIONS, showConditions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // The product was chosen in the list; the accounts to fund it from are loaded here.
        accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
        // The outcome of this check comes back through accountsLoaded.
        accountsHelper.checkAccounts();
    }

    @Override
    protected boolean checkForm() {
        // The accounts are checked first, so the fields are not validated until the accounts have
        // loaded.
        return accountsHelper.isAccountLoadedSuccessfully() && super.checkForm();
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public void accountsLoaded(int result) {
        // Zero means success. Any other result is used as the string resource of the empty view,
        // and the send button is hidden, so the form cannot be sent without accounts.
        if (result == 0) {
            checkForm();
        } else {
            viewsState.setEmptyShow(result);
            viewsState.setBtnHide();
        }
    }

    @Override
    protected void createForm() throws NoPayAccountsException {
        formLayout.addTitle(R.string.open_deposit_title);
        from = formLayout.addAccountsControl(Field.newCombobox("from", R.string.payment_write_off_with,
                AccountComboboxType.OWN_ACC_WRITE_OFF, null, false), this);
        // Links the combobox to the helper that loads the accounts.
        from.addToAccountsRequestHelper(this);
        amount = formLayout.addTextbox(Field.newTextbox("amount", R.string.payment_sum, R.string.empty,
                null, true, true, true).addValidator(Validator.SUM_VALIDATOR), this);
        // The agreement is added only with showConditions; DepositProductsFragment always passes
        // false.
        if (requireArguments().getBoolean(SHOW_CONDITIONS)) {
            formLayout.addCheckbox(Field.newAgreement(getString(R.string.open_product_agreement), null), this);
        }
        viewsState.setBtnText(R.string.open_deposit_title);
    }

    @Override
    protected Request createRequest() {
        // Returns null while requestList is not empty, and sendActionRequest then sends nothing,
        // so a tap at that time is dropped.
        if (!requestList.isEmpty()) return null;
        Bundle args = requireArguments();
        return OpenProductRequest.deposit(args.getLong(PRODUCT_ID), args.getString(CURRENCY_CODE),
                from.getValue(), amount.getValue());
    }

    @Override
    public void sendActionRequest() {
        Request request = createRequest();
        if (request != null) {
            // The answer is handled by the listener shared with AccountOpenFormFragment.
            sendRequest(request.addListener(new AccountOpenFormFragment.OpenedListener(this)));
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.open_deposit_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_deposit_form", "products");
    }
}
