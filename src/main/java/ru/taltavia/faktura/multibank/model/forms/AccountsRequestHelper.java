/*
 * Shares one load of the client's products among all the products controls of a fragment's form.
 * Controls register with addView or addRelatedViews, with an optional default product.
 * checkAccounts sends the request once; when AccountsListener delivers the result, every
 * registered control gets its own list through listOf and fill, and the host is then notified
 * once. Subclasses can narrow the lists through newAccountsRequest, getExcludeId and
 * getFilterCurrencyCode. The loaded products survive recreation through onSaveInstanceState and
 * the constructor.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.datamanager.AccountsListsHelper;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.AccountsInfo;
import ru.taltavia.faktura.multibank.model.B2PCard;
import ru.taltavia.faktura.multibank.model.Deposit;
import ru.taltavia.faktura.multibank.model.DepositContractAccount;
import ru.taltavia.faktura.multibank.model.PayProduct;
import ru.taltavia.faktura.multibank.model.PayProductsList;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Loads the client's products for the products fields (AccountsControl) of a form and gives each
 * field the products of its kind. The host learns when the products came (accountsLoaded: 0, or the
 * text of what went wrong) and builds its form then.
 */
public class AccountsRequestHelper {
    private static final String ACCOUNTS = "accounts_request_helper_accounts";

    public interface Host {
        AccountsRequestHelper getAccountsRequestHelper();

        void accountsLoaded(int accountsLoadedResult);
    }

    /**
     * A screen that may only change the settings of a saved payment (no money moves).
     */
    public interface TemplateHost {
        boolean isOnlyChangeParam();
    }

    protected final DataDroidFragment fragment;
    /** -1 while loading, 0 when the products came, else the text of the error. */
    protected int accountsLoadedResult = -1;
    protected AccountsInfo accounts;
    /**
     * Registered controls with their default product; LinkedHashMap keeps registration order, so
     * onAccountsLoaded fills controls in the order addRelatedViews chose.
     */
    private final Map<AccountsControl, PayProduct> views = new LinkedHashMap<>();

    public AccountsRequestHelper(DataDroidFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelable(ACCOUNTS);
            // Products restored from the bundle count as loaded, so controls added after
            // recreation fill at once without a new request.
            if (accounts != null) accountsLoadedResult = 0;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ACCOUNTS, accounts);
    }

    /**
     * @return true when the products are here; else their request is sent (once) and false.
     */
    public boolean checkAccounts() {
        if (accounts != null) {
            accountsLoadedResult = 0;
            return true;
        }
        Request request = newAccountsRequest();
        // contains goes by the Request's equals; when an equal request is already listed, no
        // second request or listener is added.
        if (!fragment.getRequestList().contains(request)) {
            fragment.sendRequest(request.addListener(new AccountsListener(fragment, this)), false);
        }
        return false;
    }

    /**
     * The request of the products that the fields offer.
     */
    protected Request newAccountsRequest() {
        return GetFinancesRequest.newAccountsRequest();
    }

    public AccountsInfo getAccounts() {
        return accounts;
    }

    public boolean isAccountLoadedSuccessfully() {
        return accountsLoadedResult == 0;
    }

    protected void onAccountsLoaded(AccountsInfo info) {
        accounts = info;
        accountsLoadedResult = 0;
        for (Map.Entry<AccountsControl, PayProduct> entry : views.entrySet()) {
            // A control with no products of its kind throws NoPayAccountsException. The exception
            // is swallowed so the remaining controls still fill, and the host is notified once
            // after the loop.
            try {
                fill(entry.getKey(), entry.getValue());
            } catch (NoPayAccountsException ignored) {
                // the control stays empty; its host is told below
            }
        }
        notifyHost();
    }

    protected void onAccountsError(int result) {
        // result is a string resource id such as R.string.no_payment_accounts, passed on to the
        // host's accountsLoaded.
        accountsLoadedResult = result;
        notifyHost();
    }

    private void notifyHost() {
        if (fragment instanceof Host) {
            ((Host) fragment).accountsLoaded(accountsLoadedResult);
        }
    }

    /**
     * The id of a product the field of the given kind must not offer (e.g. the account being paid).
     */
    protected String getExcludeId(int type) {
        return null;
    }

    /**
     * The only currency the fields may offer, or null for any.
     */
    protected String getFilterCurrencyCode() {
        return null;
    }

    /**
     * The products of a field with a fixed list of ids, in the order of the ids.
     */
    protected PayProductsList getProductsByIds(List<SelectItem> params) {
        ArrayList<PayProduct> products = new ArrayList<>();
        // Without loaded products or ids the list is empty, never null. The outer loop runs over
        // the ids, so the order follows params: ids [c2, a1] give [c2, a1]. An id matching no
        // product adds nothing, and a null id never matches.
        if (accounts != null && params != null) {
            PayProductsList all = AccountsListsHelper.getAccountsAndCards(accounts.getAccounts());
            for (SelectItem item : params) {
                for (PayProduct product : all.getProducts()) {
                    if (item.getId() != null && item.getId().equals(product.getProductId())) {
                        products.add(product);
                    }
                }
            }
        }
        return new PayProductsList(products);
    }

    private void fill(AccountsControl control, PayProduct defaultProduct) throws NoPayAccountsException {
        PayProductsList list = listOf(control);
        // A default product applies only when the control has no defValue of its own, so a value
        // set earlier wins.
        if (defaultProduct != null && control.defValue == null) {
            control.defValue = defaultProduct.getProductId();
        }
        control.setAccountsInfo(list);
    }

    /**
     * A field took another product: the field related to it offers its products against that one.
     */
    public void relatedChanged(AccountsControl control) {
        AccountsControl related = control.relatedControl;
        // Does nothing before the products load or when the related control was never registered.
        if (accounts == null || !views.containsKey(related)) return;
        try {
            // Only the list is replaced and updateData is not called, so the shown choice stays
            // until the next update.
            related.chooser.productsList = listOf(related);
        } catch (NoPayAccountsException ignored) {
            // the field keeps the list it had
        }
    }

    private PayProductsList listOf(AccountsControl control) throws NoPayAccountsException {
        PayProductsList list;
        AccountComboboxType type = control.getType();
        // A control with a kind gets a list built from the kind, the related control's product,
        // whether it is required and the excluded id; a control without a kind gets the products
        // of its fixed ids.
        if (type != null) {
            PayProduct related = control.relatedControl == null ? null : control.relatedControl.getPayProduct();
            list = AccountsListsHelper.validateAccountsInfo(accounts, type, related,
                    control.isRequired(), getExcludeId(type.ordinal()));
            String currency = getFilterCurrencyCode();
            // Products without a currency are dropped too. Example: filter RUB on [RUB card, USD
            // account, card without currency] leaves only the RUB card, set back on the same list
            // object.
            if (currency != null && list != null) {
                ArrayList<PayProduct> filtered = new ArrayList<>();
                for (PayProduct product : list.getProducts()) {
                    if (product.getCurrency() != null && currency.equals(product.getCurrency().getCode())) {
                        filtered.add(product);
                    }
                }
                list.setProducts(filtered);
            }
        } else {
            list = getProductsByIds(control.getIds());
        }
        return list;
    }

    /**
     * Registers a products field: it gets its products now if they are here, else when they come.
     */
    public void addView(AccountsControl control, PayProduct defaultProduct) throws NoPayAccountsException {
        // put replaces the default of a control registered before. Unlike in onAccountsLoaded, a
        // NoPayAccountsException from fill reaches the caller here.
        views.put(control, defaultProduct);
        // a host whose fields need no loaded list (a fixed card) reports the products as here
        if (accounts != null || accountsLoadedResult == 0) {
            fill(control, defaultProduct);
        }
    }

    /**
     * Two fields of one transfer (from and to): each one's choice narrows the other's list.
     */
    public void addRelatedViews(AccountsControl from, AccountsControl to) throws NoPayAccountsException {
        // the field whose product is given (a card to replenish) is filled first, so the other
        // one's list leaves that product out instead of taking it
        boolean toFirst = from.defValue == null && to.defValue != null;
        // Example: from has no defValue and to has one, so to is added and filled first.
        addView(toFirst ? to : from, null);
        addView(toFirst ? from : to, null);
    }

    /**
     * The accounts of the client's deposits join the accounts, so the fields offer them too.
     */
    public void mergeAccountsWithDeposit() {
        // Only a ProductsInfo with both deposits and accounts takes part; otherwise nothing
        // changes.
        if (!(accounts instanceof ProductsInfo) || ((ProductsInfo) accounts).getDeposits() == null || accounts.getAccounts() == null) return;
        List<Account> list = accounts.getAccounts();
        for (Deposit deposit : ((ProductsInfo) accounts).getDeposits()) {
            if (deposit.getContractAccounts() == null) continue;
            for (DepositContractAccount contract : deposit.getContractAccounts()) {
                Account account = contract.getAccount();
                // A null account counts as known and is skipped. Matching is by equalIds, so an
                // account already listed, or listed from an earlier deposit, is not added twice;
                // new ones are appended to the list getAccounts returned.
                boolean known = account == null;
                for (int i = 0; !known && i < list.size(); i++) known = list.get(i).equalIds(account);
                if (!known) list.add(account);
            }
        }
    }

    /**
     * An outside card was deleted: no field offers it any more.
     */
    public void dellOtherCard(B2PCard card) {
        for (AccountsControl control : views.keySet()) {
            // Each registered control drops the card from its list and clears its choice if it
            // held that card.
            control.deleteChosenProduct(card);
        }
    }

    private static class AccountsListener extends OverContentRequestListener<DataDroidFragment> {
        private final AccountsRequestHelper helper;

        AccountsListener(DataDroidFragment fragment, AccountsRequestHelper helper) {
            super(fragment);
            this.helper = helper;
        }

        @Override
        public void setBundle(Bundle bundle) {
            AccountsInfo info = bundle.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
            // A response without products is treated like a failed request, with the same
            // no_payment_accounts text.
            if (info == null) {
                helper.onAccountsError(R.string.no_payment_accounts);
            } else {
                helper.onAccountsLoaded(info);
            }
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException exception) {
            // The base listener handles the error first; the host is then told with the same text
            // as for an empty response.
            super.onRequestCustomError(request, exception);
            helper.onAccountsError(R.string.no_payment_accounts);
        }
    }
}
