/*
 * A ProductOffersFragment that loads deposit products with GetDepositProductsRequest and shows
 * them through DepositProductsAdapter. The filter is held in currencyFilter, where null means all,
 * and it is kept across recreation. getShownProducts applies the filter to the loaded products,
 * and the filter dialog calls showProducts after each choice. A tap passes the product id and the
 * code of the chosen currency to DepositOpenFormFragment.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetDepositProductsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ProductOffersRequest;
import ru.taltavia.faktura.multibank.model.DepositProduct;
import ru.taltavia.faktura.multibank.model.DepositProductTerm;
import ru.taltavia.faktura.multibank.ui.adapter.DepositProductsAdapter;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The deposits the bank opens online, each in its currencies; the filter keeps those in one
 * currency. A deposit (in the chosen currency) opens its application form.
 */
public class DepositProductsFragment extends ProductOffersFragment<DepositProduct> implements DepositProductsAdapter.ClickListener {

    private static final String CURRENCY_FILTER_KEY = "deposit_currency_filter";

    /**
     * Null means no filter; otherwise it is a currency code exactly as the terms give it.
     */
    private String currencyFilter;

    public static Fragment newFragmentForOpenDeposit() {
        return new DepositProductsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here so the list shown after recreation keeps the chosen filter.
        if (savedInstanceState != null) {
            currencyFilter = savedInstanceState.getString(CURRENCY_FILTER_KEY);
        }
    }

    @Override
    protected ProductOffersRequest createProductsRequest() {
        return new GetDepositProductsRequest();
    }

    @Override
    protected List<DepositProduct> getShownProducts() {
        // Products keep their loaded order, and a product passes if any one of its terms has the
        // filter's currency. Example: filter USD keeps a deposit with RUB and USD terms and drops
        // one with only RUB.
        List<DepositProduct> shown = new ArrayList<>();
        if (products != null) {
            for (DepositProduct product : products) {
                if (currencyFilter == null || hasCurrency(product, currencyFilter)) {
                    shown.add(product);
                }
            }
        }
        return shown;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<DepositProduct> shown) {
        return new DepositProductsAdapter(this, shown);
    }

    private static boolean hasCurrency(DepositProduct product, String code) {
        for (DepositProductTerm term : product.getTerms()) {
            // Codes are compared with equals, so case must match.
            if (code.equals(term.getCurrencyCode())) return true;
        }
        return false;
    }

    @Override
    public void onDepositProductClick(DepositProduct product, int currencyPos) {
        List<DepositProductTerm> terms = product.getTerms();
        // currencyPos is capped at the last term: with three terms and position 5, the third
        // term's currency is used. No terms gives a null code.
        String currencyCode = terms == null || terms.isEmpty() ? null
                : terms.get(Math.min(currencyPos, terms.size() - 1)).getCurrencyCode();
        // false means the conditions agreement is not shown on the form.
        innerClick(DepositOpenFormFragment.newInstance(product.getId(), currencyCode, false));
    }

    @Override
    public void onDepositFilterClick() {
        // Nothing happens before products have loaded or after the fragment has lost its context.
        if (products == null || getContext() == null) return;
        // The currencies the offered deposits come in, plus "all".
        final List<String> codes = new ArrayList<>();
        // Codes keep the order in which they first appear, each appears once, and null codes are
        // skipped.
        for (DepositProduct product : products) {
            for (DepositProductTerm term : product.getTerms()) {
                if (term.getCurrencyCode() != null && !codes.contains(term.getCurrencyCode())) {
                    codes.add(term.getCurrencyCode());
                }
            }
        }
        // Index 0 is "all", so item i+1 is codes[i]. Example: codes RUB and USD give the items
        // all, RUB, USD; tapping 2 sets the filter to USD, and tapping 0 clears it.
        final String[] items = new String[codes.size() + 1];
        items[0] = getString(R.string.deposit_filter_all);
        for (int i = 0; i < codes.size(); i++) items[i + 1] = codes.get(i);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.deposit_filter_title)
                .setItems(items, (dialog, which) -> {
                    currencyFilter = which == 0 ? null : codes.get(which - 1);
                    showProducts();
                })
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null filter is saved as null and restores as no filter.
        outState.putString(CURRENCY_FILTER_KEY, currencyFilter);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.open_deposit_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_deposit_list", null);
    }
}
