package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.koin.java.standalone.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFinancesRequest;
import ru.taltavia.faktura.multibank.model.Account;
import ru.taltavia.faktura.multibank.model.BonusTotal;
import ru.taltavia.faktura.multibank.model.Card;
import ru.taltavia.faktura.multibank.model.ProductsInfo;
import ru.taltavia.faktura.multibank.ui.adapter.AbstractFinancesAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.abstract_finances_fragment.IAbstractFinancesViewModel;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * The client's products (accounts with their cards, deposits, loans) of one type mode: asked from
 * the bank when the screen opens and on pull to refresh, shown by the subclass's adapter. Screens
 * opened over it (the hidden products) follow the progress of product changes
 * (OnProductChangeListener).
 */
public abstract class AbstractFinancesFragment extends DataDroidFragment
        implements AbstractFinancesAdapter.ClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TYPE_MODE = "finances_type_mode";
    protected static final String PRODUCTS = GetFinancesRequest.BUNDLE_EXTRA_PRODUCT_RESPONSE;
    private static final int ACTION_SHOW_PROGRESS = 1;
    private static final int ACTION_HIDE_PROGRESS = 2;

    /**
     * A screen that shows the same products and follows their changes.
     */
    public interface OnProductChangeListener {
        void onProductsChangeShowProgress();

        void onProductsChangeHideProgress();
    }

    protected final IAbstractFinancesViewModel abstractFinancesViewModel =
            KoinJavaComponent.get(IAbstractFinancesViewModel.class);
    protected ProductsInfo productsInfo;
    protected ProductsInfo.TypeMode typeMode;
    protected RecyclerView recyclerView;
    protected ViewState viewState;
    protected SwipeRefreshLayout swipeLayout;
    protected SwipeOpenItemTouchHelper swipeHelper;
    protected boolean isShowFilter;

    protected abstract AbstractFinancesAdapter getAdapter();

    protected abstract int getLayout();

    /**
     * Puts the row of the card (as the products list shows it) on top of the container.
     */
    protected abstract void getCardViewForDetailPage(ViewGroup container, Card card);

    protected ProductsInfo.TypeMode getTypeMode() {
        Bundle args = getArguments();
        String mode = args == null ? null : args.getString(TYPE_MODE);
        return mode == null ? ProductsInfo.TypeMode.ALL : ProductsInfo.TypeMode.getTypeMode(mode);
    }

    /**
     * Whether only the hidden products are shown.
     */
    public boolean showOnlyHiddenProducts() {
        return false;
    }

    protected boolean productVisibilityChanging() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeMode = getTypeMode();
        if (savedInstanceState != null && productsInfo == null) {
            productsInfo = savedInstanceState.getParcelable(PRODUCTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);
        viewState = new ViewState(rootView, savedInstanceState, true, R.drawable.empty_finance);
        swipeLayout = UiUtils.settingSwipeRefreshLayout(rootView, R.id.content, this);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (productsInfo != null) {
            setData(savedInstanceState);
        } else {
            requestProducts(true);
        }
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    private void requestProducts(boolean showProgress) {
        sendRequest(new GetFinancesRequest(typeMode).addListener(new FinancesListener(this)), showProgress);
    }

    @Override
    public void onRefresh() {
        requestList.clear();
        requestProducts(false);
    }

    /**
     * The products are here: the list is built over them.
     */
    protected void setData(Bundle savedInstanceState) {
        recyclerView.setAdapter(getAdapter());
        updateData();
    }

    /**
     * Shows the products anew (after they came or changed).
     */
    public void updateData() {
        if (productsInfo != null) {
            isShowFilter = productsInfo.hasCloseProducts();
            if (productsInfo.getAccounts() != null) {
                abstractFinancesViewModel.updateAccountsList(new ArrayList<>(productsInfo.getAccounts()));
            }
        }
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter instanceof AbstractFinancesAdapter) {
            AbstractFinancesAdapter financesAdapter = (AbstractFinancesAdapter) adapter;
            financesAdapter.init(productsInfo);
            financesAdapter.notifyDataSetChanged();
            if (financesAdapter.emptyList()) {
                setViewStateEmptyShow();
            } else {
                setViewStateContentShow();
            }
        }
        invalidateOptionsMenu();
    }

    protected void setViewStateContentShow() {
        if (viewState != null) viewState.setContentShow();
    }

    protected void setViewStateEmptyShow() {
        if (viewState != null) viewState.setEmptyShow(R.string.no_product);
    }

    /**
     * An account changed elsewhere (on its details): it replaces the old one here.
     */
    public void updateAccount(Account account) {
        if (productsInfo == null || account == null || productsInfo.getAccounts() == null) return;
        List<Account> accounts = productsInfo.getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getId() == account.getId()) {
                accounts.set(i, account);
                updateData();
                return;
            }
        }
    }

    public BonusTotal getBonusTotalByCard(Card card) {
        return productsInfo == null || card == null ? null : productsInfo.getBonusTotalById(card.getLoyaltyId());
    }

    /**
     * Tells the screens over this one (the hidden products) that a product change started (1) or
     * ended (2).
     */
    public void actionWithFormChangeListener(int action) {
        List<androidx.fragment.app.Fragment> fragments = getActivityFragments();
        if (fragments == null) return;
        for (androidx.fragment.app.Fragment f : fragments) {
            if (f instanceof OnProductChangeListener && f != this) {
                if (action == ACTION_SHOW_PROGRESS) {
                    ((OnProductChangeListener) f).onProductsChangeShowProgress();
                } else if (action == ACTION_HIDE_PROGRESS) {
                    ((OnProductChangeListener) f).onProductsChangeHideProgress();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PRODUCTS, productsInfo);
    }

    private static class FinancesListener extends InsteadOfContentRequestListener<AbstractFinancesFragment> {

        FinancesListener(AbstractFinancesFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle resultData) {
            fragment.productsInfo = resultData.getParcelable(PRODUCTS);
            if (fragment.recyclerView != null && fragment.recyclerView.getAdapter() instanceof AbstractFinancesAdapter) {
                fragment.updateData();
            } else if (fragment.recyclerView != null) {
                fragment.setData(null);
            }
        }
    }
}
