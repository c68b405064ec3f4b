/*
 * Base for product list screens. The type mode comes from the arguments, and is ALL when it is
 * absent or unknown. Products come from saved state or from a GetFinancesRequest. Every arrival
 * passes through updateData, which pushes the products to the Koin view model, replaces the
 * adapter, computes the filter flag and picks the content or empty state. A list opened over
 * another finances list registers itself as that list's productChangeListener in onCreate and
 * removes itself in onDestroy, so the lower list's actions and reloads reach it.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.adapter.AbstractFinancesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment.CardBonusTotal;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;

/**
 * A list of the client's products of one type mode: loads them with GetFinancesRequest (pull to
 * refresh asks again), keeps them in productsInfo and lets the subclass's adapter draw them.
 */
public abstract class AbstractFinancesFragment extends DataDroidFragment
        implements SwipeRefreshLayout.OnRefreshListener, CardBonusTotal {

    protected static final String TYPE_MODE_KEY = "finances_type_mode";

    /**
     * Fetched from Koin when the instance is constructed, so it exists before onCreate; updateData
     * and FinancesListener feed it.
     */
    protected final IAbstractFinancesViewModel abstractFinancesViewModel =
            KoinJavaComponent.get(IAbstractFinancesViewModel.class);
    /**
     * Null until loaded; a non-null value makes setData redraw without a request. It is saved and
     * restored whole across recreation.
     */
    protected ProductsInfo productsInfo;
    protected ProductsInfo.TypeMode typeMode;
    protected ViewState viewState;
    protected SwipeRefreshLayout swipeLayout;
    protected RecyclerView recyclerView;
    protected SwipeOpenItemTouchHelper swipeHelper;
    /**
     * True only when the list is not hidden-products-only and offers two or more filter types; set
     * in updateData.
     */
    protected boolean isShowFilter;
    /**
     * Set by another instance's onCreate, never by this one's, and holds at most one follower at a
     * time.
     */
    private OnProductChangeListener productChangeListener;

    protected abstract AbstractFinancesAdapter getAdapter();

    protected abstract int getLayout();

    /**
     * Adds the card's row, as this list draws it, at the top of the container.
     */
    protected abstract void getCardViewForDetailPage(ViewGroup container, Card card);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeMode = getTypeMode();
        if (savedInstanceState != null) {
            // Restored data lets setData redraw without going to the server.
            productsInfo = savedInstanceState.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
        }
        // A screen over another finances list (the hidden products) follows that list's actions.
        Fragment target = getTargetFragment();
        // Both checks must pass: this screen must implement the listener and its target must be a
        // finances list; otherwise nothing is linked.
        if (this instanceof OnProductChangeListener && target instanceof AbstractFinancesFragment) {
            ((AbstractFinancesFragment) target).productChangeListener = (OnProductChangeListener) this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);
        viewState = new ViewState(rootView, savedInstanceState, true, R.drawable.empty_finance);
        swipeLayout = viewState.settingSwipeRefreshLayout(R.id.content, savedInstanceState, this);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, because updateData needs recyclerView.
        setData(savedInstanceState);
    }

    /**
     * Shows the products already at hand, or asks the server for them.
     */
    protected void setData(Bundle savedInstanceState) {
        if (productsInfo != null) {
            updateData();
        } else {
            sendRequest(new GetFinancesRequest(typeMode).addListener(new FinancesListener(this)));
        }
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        // Unlike the first load, this passes false as the second argument. FinancesListener's
        // removeSwipeRefreshing stops the spinner again.
        sendRequest(new GetFinancesRequest(typeMode).addListener(new FinancesListener(this)), false);
    }

    /**
     * Redraws the list from productsInfo; an empty list shows the empty state.
     */
    public void updateData() {
        // Does nothing if called before onCreateView sets recyclerView or before any products
        // arrive.
        if (productsInfo == null || recyclerView == null) return;
        abstractFinancesViewModel.setProductsInfo(productsInfo);
        AbstractFinancesAdapter adapter = getAdapter();
        // A new adapter from getAdapter replaces the old one on every call, instead of the old one
        // being notified.
        recyclerView.setAdapter(adapter);
        int[] filterTypes = productsInfo.getFilterTypes();
        // For example, filter types [0, 2] on a normal list give true, while a single type or the
        // hidden-only list give false.
        isShowFilter = !showOnlyHiddenProducts() && filterTypes != null && filterTypes.length > 1;
        if (adapter.emptyList()) {
            setViewStateEmptyShow();
        } else {
            setViewStateContentShow();
        }
        // The follower screen redraws after this list has redrawn.
        if (productChangeListener != null) productChangeListener.updateData();
    }

    /**
     * Puts a refreshed account in place of the one with the same product id and redraws.
     */
    public void updateAccount(Account account) {
        // Ignored when there are no products, no account or no account list.
        if (productsInfo == null || account == null || productsInfo.getAccounts() == null) return;
        ArrayList<Account> accounts = productsInfo.getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            // Matches by product id with TextUtils.equals, so two null ids count as equal. Only
            // the first match is replaced; no match leaves the list as it was but still redraws.
            if (TextUtils.equals(accounts.get(i).getProductId(), account.getProductId())) {
                accounts.set(i, account);
                break;
            }
        }
        updateData();
    }

    @Override
    public BonusTotal getBonusTotalByCard(Card card) {
        // Looks up the bonus by the card's loyalty id; card must be non-null, and the result is
        // null before products load.
        return productsInfo == null ? null : productsInfo.getBonusTotalById(card.getLoyaltyId());
    }

    protected ProductsInfo.TypeMode getTypeMode() {
        Bundle args = getArguments();
        String mode = args == null ? null : args.getString(TYPE_MODE_KEY);
        // A string that getTypeMode cannot map, or a missing argument, falls back to ALL, so
        // typeMode is never null after onCreate.
        ProductsInfo.TypeMode typeMode = mode == null ? null : ProductsInfo.TypeMode.getTypeMode(mode);
        return typeMode == null ? ProductsInfo.TypeMode.ALL : typeMode;
    }

    /**
     * Subclass hook; returning true turns isShowFilter off.
     */
    public boolean showOnlyHiddenProducts() {
        return false;
    }

    protected void setViewStateContentShow() {
        viewState.setContentShow();
    }

    protected void setViewStateEmptyShow() {
        viewState.setEmptyShow(R.string.no_products);
    }

    /**
     * Tells the screen that follows this list's product actions: 1 an action started, 2 it ended.
     */
    protected void actionWithFormChangeListener(int code) {
        if (productChangeListener == null) return;
        // Code 1 shows progress on the follower; code 2 hides it and makes it redraw; any other
        // code does nothing.
        if (code == 1) {
            productChangeListener.onProductsChangeShowProgress();
        } else if (code == 2) {
            productChangeListener.onProductsChangeHideProgress();
            productChangeListener.updateData();
        }
    }

    @Override
    public void onDestroy() {
        Fragment target = getTargetFragment();
        // Unlinks only if the target still points at this instance, so a follower that registered
        // later stays linked.
        if (target instanceof AbstractFinancesFragment
                && ((AbstractFinancesFragment) target).productChangeListener == this) {
            ((AbstractFinancesFragment) target).productChangeListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // productsInfo may be null here, and onCreate then gets null back and loads again.
        outState.putParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE, productsInfo);
        if (swipeHelper != null) swipeHelper.onSaveInstanceState(outState);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        // Relies on typeMode, which onCreate always sets.
        setTitle(typeMode.getTitle());
    }

    /**
     * A screen that shows the progress of the product actions made on another finances list.
     */
    public interface OnProductChangeListener {
        void onProductsChangeShowProgress();

        void onProductsChangeHideProgress();

        void updateData();
    }

    private static class FinancesListener extends InsteadOfContentRequestListener<AbstractFinancesFragment> {

        FinancesListener(AbstractFinancesFragment fragment) {
            super(fragment, null);
        }

        @Override
        protected void removeSwipeRefreshing() {
            // Guarded because the swipe layout exists only after onCreateView.
            if (fragment.swipeLayout != null) fragment.swipeLayout.setRefreshing(false);
        }

        @Override
        public void setBundle(Bundle bundle) {
            ProductsInfo info = bundle.getParcelable(GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE);
            // A bundle without products keeps the old data and redraws nothing.
            if (info == null) return;
            fragment.productsInfo = info;
            if (info.getAccounts() != null) {
                // Accounts go to the view model separately, before updateData hands over the whole
                // ProductsInfo.
                fragment.abstractFinancesViewModel.updateAccountsList(info.getAccounts());
            }
            fragment.updateData();
        }
    }
}
