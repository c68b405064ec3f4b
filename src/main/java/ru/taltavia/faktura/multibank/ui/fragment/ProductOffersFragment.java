/*
 * Base class for a screen that lists the products offered for opening. The list survives
 * recreation through the saved state, so onCreateView asks the server only while products is null.
 * ProductsListener stores the answer, and showProducts then shows either the empty message or the
 * subclass's adapter over getShownProducts(). The repeat button sends the request again.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.ProductOffersRequest;
import ru.taltavia.faktura.multibank.ui.view.ViewState;

/**
 * The products of one kind the bank opens online, asked of the bank once (kept across a restart)
 * and shown in a list; with none to show, the list tells so.
 */
public abstract class ProductOffersFragment<P extends Parcelable> extends DataDroidFragment {

    private static final String PRODUCTS_KEY = "offered_products";

    protected ViewState viewState;
    protected RecyclerView recyclerView;
    protected ArrayList<P> products;

    /** The request for the offered products. */
    protected abstract ProductOffersRequest createProductsRequest();

    /** The list's adapter for the products shown. */
    protected abstract RecyclerView.Adapter<?> createAdapter(List<P> shown);

    /** The products the list shows: all of them, unless the subclass filters them. */
    protected List<P> getShownProducts() {
        // Returns the field itself, not a copy, when it is set; null gives a fresh empty list.
        return products == null ? new ArrayList<>() : products;
    }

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
        // A stored empty list counts as answered: it is shown as empty and not requested again.
        if (products == null) {
            requestProducts();
        } else {
            showProducts();
        }
        return root;
    }

    private void requestProducts() {
        // The progress view stays until the listener answers; the repeat button re-runs this
        // method.
        viewState.setProgressShow();
        sendRequest(createProductsRequest().addListener(new ProductsListener(this)));
    }

    protected void showProducts() {
        List<P> shown = getShownProducts();
        if (shown.isEmpty()) {
            viewState.setEmptyShow(R.string.no_products_to_open);
            return;
        }
        recyclerView.setAdapter(createAdapter(shown));
        viewState.setContentShow();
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

    private static class ProductsListener extends InsteadOfContentRequestListener<ProductOffersFragment<?>> {

        ProductsListener(ProductOffersFragment<?> fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.takeProducts(bundle);
        }
    }

    private void takeProducts(Bundle bundle) {
        // A bundle without the key leaves products null: the list shows as empty, and a recreation
        // requests the products again.
        products = bundle.getParcelableArrayList(ProductOffersRequest.BUNDLE_PRODUCTS);
        showProducts();
    }
}
