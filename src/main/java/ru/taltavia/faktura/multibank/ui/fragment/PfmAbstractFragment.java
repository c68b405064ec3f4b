/*
 * Base for PFM operation lists: subclasses supply the layout, whether the list sits in a nested
 * scroll view, and the PfmTapeRequest that loads the operations. It holds a PfmFilter taken first
 * from saved state, then from the FILTER_KEY argument, else a new PfmFilter(true), and saves it
 * back with the swipe helper state. onCreateView builds the recycler, divider, ViewState and swipe
 * refresh and registers a local receiver for PfmTapeRequest updates. As UpdateHost this fragment
 * answers with updateOperations, which reloads the list, and updatePfmAdapter, which only redraws
 * the current adapter.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.ui.inner.LastDividerDecoration;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Родительский класс для отображения фрагментов PFM
 */
public abstract class PfmAbstractFragment extends DataDroidFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        PfmTapeRequest.UpdateHost,
        PfmOperationDetailFragment.Host {

    protected static final String FILTER_KEY = "fft_key";
    protected static final String OPERATIONS_KEY = "operations_key";

    protected RecyclerView recyclerView;
    protected ViewState viewState;
    protected SwipeRefreshLayout swipeLayout;
    protected PfmFilter filter;
    protected LastDividerDecoration dividerDecoration;

    /**
     * One receiver per view: replaced in onCreateView and unregistered in onDestroy.
     */
    private PfmTapeRequest.UpdateReceiver<PfmAbstractFragment> receiver;
    protected SwipeOpenItemTouchHelper swipeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        filter = savedInstanceState == null ? null : savedInstanceState.getParcelable(FILTER_KEY);
        if (filter == null) {
            filter = args == null ? null : args.getParcelable(FILTER_KEY);
            if (filter == null) {
                filter = new PfmFilter(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);
        Context context = getContext();

        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        dividerDecoration = new LastDividerDecoration(context);
        recyclerView.addItemDecoration(dividerDecoration);

        // In a nested scroll view the state is bound to the recycler itself; otherwise to the
        // whole layout, with the subclass's empty image in both cases.
        viewState = isNestedScrollView() ? ViewState.getViewStateForNestedRecycler(recyclerView, savedInstanceState, getEmptyImageId()) :
                new ViewState(v, savedInstanceState, true, getEmptyImageId());

        // Lite mode uses a dark page background, so the state controls are inverted to match.
        if (FakturaApp.isLiteMode()) {
            v.setBackgroundResource(R.drawable.page_bg_dark);
            viewState.inverseControls(true);
        }

        // Pull to refresh on the content view calls onRefresh.
        swipeLayout = UiUtils.settingSwipeRefreshLayout(v, R.id.content, this);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receiver = new PfmTapeRequest.UpdateReceiver<>(this);
        // Registered in onCreateView and finally unregistered in onDestroy. A view that is recreated
        // first removes the earlier receiver before registering a new one.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, PfmTapeRequest.getUpdateFilter());
        return v;
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void updateOperations() {
        onRefresh();
    }

    @Override
    public void updatePfmAdapter() {
        // May be called before the view or the adapter exists, so both are checked.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing requestList first means containsOperationsRequestsOnlyWithError sees only the
        // new request.
        requestList.clear();
        setOperationsRequest(true);
    }

    protected void setOperationsRequest(boolean refresh) {
        sendRequest(createOperationsRequest(), refresh);
    }

    /**
     * True when no PfmTapeRequest in the list succeeded, including an empty list; e.g. one failed
     * tape request plus any other request gives true.
     */
    protected boolean containsOperationsRequestsOnlyWithError() {
        for (Request request : requestList) {
            if ((request instanceof PfmTapeRequest) && !request.isReturnWithError()) return false;
        }
        return true;
    }

    public PfmFilter getPfmFilter() {
        return filter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FILTER_KEY, filter);
        // The swipe helper is optional and is set by subclasses.
        if (swipeHelper != null) {
            swipeHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @LayoutRes
    protected abstract int getLayout();

    protected abstract PfmTapeRequest createOperationsRequest();

    protected abstract boolean isNestedScrollView();

    @DrawableRes
    protected int getEmptyImageId() {
        return  R.drawable.empty_history;
    }
}
