/*
 * Keeps one growing list, operations, that survives recreation. setOperationsRequest resets paging
 * when the list is to be cleared. createOperationsRequest asks PfmTapeRequest for page currentPage
 * of COUNT_FOR_PAGE items with the current filter. OperationsRequestListener sends the answer to
 * setData for the starting page and to addPage for later ones. The EndlessScrollListener asks for
 * the next page through onLoadMore, but only while no tape request is pending and dataEnd is
 * false. addPage sets dataEnd, refreshes the adapter and switches between the list and the empty
 * view.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.model.OperationsByDate;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.PfmOperationsList;
import ru.taltavia.faktura.multibank.ui.EndlessScrollListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * The operations history loaded page by page: the first page comes with the screen (and on each
 * refresh or new filter), the next one when the list is scrolled near its end, until a page comes
 * back shorter than COUNT_FOR_PAGE.
 */
public abstract class PfmEndlessFragment extends PfmAbstractFragment {

    /**
     * Filled in place and never replaced, and saved whole in onSaveInstanceState.
     */
    protected ArrayList<PfmOperation> operations = new ArrayList<>();
    private EndlessScrollListener scrollListener;
    /**
     * The page last asked for; package-visible so the listener can tell the first page from later
     * ones.
     */
    int currentPage = EndlessScrollListener.STARTING_PAGE_INDEX;
    /**
     * Becomes true once a page comes back short or null; it is reset only when the list is
     * cleared.
     */
    private boolean dataEnd;

    public abstract RecyclerView.Adapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<PfmOperation> saved = savedInstanceState == null ? null
                : savedInstanceState.getParcelableArrayList(OPERATIONS_KEY);
        if (saved != null) {
            // Restored items are added to the existing list rather than assigned, so the same list
            // object is kept.
            operations.addAll(saved);
        }
        recyclerView.setAdapter(getAdapter());
        // The cast requires the base layout to use a LinearLayoutManager; savedInstanceState lets
        // the listener restore its own paging state.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager(),
                savedInstanceState) {
            @Override
            public boolean isLoading() {
                return isOperationsLoading();
            }

            @Override
            public boolean isDataEnd() {
                return dataEnd;
            }

            @Override
            public void onLoadMore(int page) {
                currentPage = page;
                setOperationsRequest(false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // A fresh start loads the first page; restored data is only shown, and no request is sent.
        if (saved == null) {
            setOperationsRequest(true);
        } else {
            checkData();
        }
        return view;
    }

    @Override
    protected void setOperationsRequest(boolean clearList) {
        // Example: a cleared reload after three pages sets currentPage back to STARTING_PAGE_INDEX
        // and dataEnd to false, so the answer replaces the list and paging can go on.
        if (clearList) {
            currentPage = EndlessScrollListener.STARTING_PAGE_INDEX;
            dataEnd = false;
        }
        super.setOperationsRequest(clearList);
    }

    @Override
    protected PfmTapeRequest createOperationsRequest() {
        PfmTapeRequest request = new PfmTapeRequest(filter);
        // currentPage must be set before this runs; onLoadMore sets it just before calling
        // setOperationsRequest.
        request.addPage(currentPage, EndlessScrollListener.COUNT_FOR_PAGE);
        request.addListener(new OperationsRequestListener<>(this, swipeLayout));
        return request;
    }

    private boolean isOperationsLoading() {
        for (Request request : requestList) {
            // A tape request still in requestList counts as loading, unless it came back with an
            // error; after an error, scrolling can ask again.
            if (request instanceof PfmTapeRequest && !request.isReturnWithError()) return true;
        }
        return false;
    }

    /**
     * The first page replaces the list.
     */
    protected void setData(List<PfmOperation> data) {
        operations.clear();
        addPage(data);
    }

    /**
     * The list the adapter shows holds a date heading before each day's operations (the first
     * heading also leads to the cost analysis).
     */
    void addPage(List<PfmOperation> data) {
        if (data != null) {
            for (PfmOperation operation : data) {
                OperationsByDate.addOperation(operations, operation, operation.getDate());
            }
        }
        // If COUNT_FOR_PAGE were 20, a page of 20 keeps paging, while 7 items or null end it; a
        // full last page costs one more request that comes back short.
        dataEnd = data == null || data.size() < EndlessScrollListener.COUNT_FOR_PAGE;
        updatePfmAdapter();
        checkData();
    }

    /**
     * Shows the list, or the empty state when it holds nothing.
     */
    protected void checkData() {
        if (operations.isEmpty()) {
            viewState.setEmptyShow(R.string.no_operations);
        } else {
            viewState.setContentShow();
        }
    }

    @Override
    public PfmOperation getOperationById(long pfmOperationId) {
        // the headings of the days are no operations
        for (Object item : operations) {
            if (item instanceof PfmOperation && ((PfmOperation) item).getPfmOperationId() == pfmOperationId) {
                return (PfmOperation) item;
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with the scroll listener's state, so a restored screen skips the first
        // request and resumes paging where it stopped.
        outState.putParcelableArrayList(OPERATIONS_KEY, operations);
        if (scrollListener != null) scrollListener.saveState(outState);
    }

    protected static class OperationsRequestListener<F extends PfmEndlessFragment>
            extends InsteadOfContentRequestListener<F> {

        private final SwipeRefreshLayout swipeLayout;

        protected OperationsRequestListener(F fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, null);
            this.swipeLayout = swipeLayout;
        }

        @Override
        protected void removeSwipeRefreshing() {
            if (swipeLayout != null) swipeLayout.setRefreshing(false);
        }

        @Override
        public void setBundle(Bundle data) {
            // A missing list gives a null page, which ends paging in addPage.
            PfmOperationsList list = data.getParcelable("pfm.extra.operations");
            List<PfmOperation> page = list == null ? null : list.getPfmOperations();
            // This reads currentPage when the answer arrives; isLoading stops onLoadMore from
            // changing it while a request is pending.
            if (fragment.currentPage <= EndlessScrollListener.STARTING_PAGE_INDEX) {
                fragment.setData(page);
            } else {
                fragment.addPage(page);
            }
        }
    }
}
