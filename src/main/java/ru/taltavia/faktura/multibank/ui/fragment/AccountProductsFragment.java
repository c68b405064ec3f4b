/*
 * Fills the generic offers screen with account products: it supplies GetAccountProductsRequest as
 * the offers request and an AccountProductsAdapter for the shown items. The adapter calls back
 * with the product and whether its conditions must be accepted. The click opens
 * AccountOpenFormFragment through innerClick with that id and flag.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetAccountProductsRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.ProductOffersRequest;
import ru.taltavia.faktura.multibank.model.AccountProduct;
import ru.taltavia.faktura.multibank.ui.adapter.AccountProductsAdapter;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The kinds of account the bank opens online; one opens its application form.
 */
public class AccountProductsFragment extends ProductOffersFragment<AccountProduct> implements AccountProductsAdapter.ClickListener {

    @Override
    protected ProductOffersRequest createProductsRequest() {
        return new GetAccountProductsRequest();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<AccountProduct> shown) {
        return new AccountProductsAdapter(this, shown);
    }

    @Override
    public void onAccountProductClick(AccountProduct product, boolean showConditions) {
        // The flag decides whether the form adds the agreement checkbox.
        innerClick(AccountOpenFormFragment.newInstance(product.getId(), showConditions));
    }

    @Override
    public void setTitle() {
        setTitle(R.string.open_account_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_account_list", null);
    }
}
