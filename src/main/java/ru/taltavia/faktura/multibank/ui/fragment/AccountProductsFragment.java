package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetAccountProductsRequest;
import ru.taltavia.faktura.multibank.model.AccountProduct;
import ru.taltavia.faktura.multibank.ui.adapter.AccountProductsAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The kinds of account the bank opens online; one opens its application form.
 */
public class AccountProductsFragment extends DataDroidFragment implements AccountProductsAdapter.ClickListener {

    private static final String PRODUCTS_KEY = "account_products";

    private ViewState viewState;
    private RecyclerView recyclerView;
    private ArrayList<AccountProduct> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            products = savedInstanceState.getParcelableArrayList(PRODUCTS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        viewState.getRepeatBtn().setOnClickListener(v -> requestProducts());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (products == null) {
            requestProducts();
        } else {
            showProducts();
        }
        return root;
    }

    private void requestProducts() {
        viewState.setProgressShow();
        sendRequest(new GetAccountProductsRequest().addListener(new ProductsListener(this)));
    }

    private void showProducts() {
        if (products == null || products.isEmpty()) {
            viewState.setEmptyShow(R.string.no_products_to_open);
            return;
        }
        recyclerView.setAdapter(new AccountProductsAdapter(this, products));
        viewState.setContentShow();
    }

    @Override
    public void onAccountProductClick(AccountProduct product, boolean showConditions) {
        innerClick(AccountOpenFormFragment.newInstance(product.getId(), showConditions));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(PRODUCTS_KEY, products);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.open_account_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_account_list", null);
    }

    private static class ProductsListener extends InsteadOfContentRequestListener<AccountProductsFragment> {

        ProductsListener(AccountProductsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.products = bundle.getParcelableArrayList(GetAccountProductsRequest.BUNDLE_PRODUCTS);
            fragment.showProducts();
        }
    }
}
