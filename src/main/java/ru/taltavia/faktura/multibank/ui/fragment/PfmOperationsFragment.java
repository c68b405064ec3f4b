/*
 * Base class for PFM operation lists. On view creation it either restores the list saved in the
 * instance state or starts a tape request and shows an adapter with no data until the response
 * arrives. The request carries the subclass's category code and totals flag. Its listener stores
 * the parcelled list in the fragment and calls setData, which shows the empty state when needed
 * and rebuilds the adapter. Subclasses decide the category code, the totals and the trailing empty
 * row.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.PfmOperationsList;
import ru.taltavia.faktura.multibank.ui.adapter.PfmOperationsAdapter;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;

public abstract class PfmOperationsFragment extends PfmAbstractFragment {

    private static final String OPERATIONS_KEY = "operations_key";

    protected PfmOperationsList pfmOperationsList;

    protected View header;

    /**
     * Both flags are read only in updateAdapter, so setHistory and isntShowCoastAnalys must be
     * called before the view is created.
     */
    private boolean isHistory = false;
    private boolean isShowCoastAnalys = true;

    protected void setHistory() {
        isHistory = true;
    }

    protected abstract boolean addEmptyRowInEnd();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            pfmOperationsList = savedInstanceState.getParcelable(OPERATIONS_KEY);
        }
        // With no saved list, a request is started with clearList true and an adapter with a null
        // list is shown meanwhile. A list restored from the state skips the request.
        if (pfmOperationsList == null) {
            setOperationsRequest(true);
            updateAdapter(savedInstanceState);
        } else {
            setData(savedInstanceState);
        }
        return view;
    }

    protected abstract String getPfmCategoryCode();

    @Override
    protected PfmTapeRequest createOperationsRequest() {
        PfmTapeRequest request = new PfmTapeRequest(filter);
        request.addPfmCategoryCode(getPfmCategoryCode(), needTotals());
        request.addListener(new OperationsRequestListener(this, swipeLayout));
        return request;
    }

    protected abstract boolean needTotals();

    /**
     * Инициализация списка операций
     */
    protected void updateAdapter(Bundle savedInstanceState) {
        boolean addEmptyRowInEnd = addEmptyRowInEnd();
        // The decoration and the adapter get the same flag, so both agree on whether a last empty
        // row exists.
        dividerDecoration.setHasEmptyRow(addEmptyRowInEnd);
        PfmOperationsAdapter operationsAdapter = new PfmOperationsAdapter(this, pfmOperationsList == null ? null : pfmOperationsList.getPfmOperations(),
                header, addEmptyRowInEnd, true, isHistory, null);
        operationsAdapter.setNeedProgress(false);
        if (!this.isShowCoastAnalys) {
            operationsAdapter.isntShowCoastAnalys();
        }
        recyclerView.setAdapter(operationsAdapter);
        // Each call makes a new adapter and a new swipe helper, so every response rebuilds the
        // list. The saved state is null when the call comes from the listener.
        swipeHelper = SwipeOpenItemTouchHelper.createOperationActionsHelper(recyclerView, savedInstanceState);
    }

    public void isntShowCoastAnalys() {
        this.isShowCoastAnalys = false;
    }

    protected void setData(Bundle savedInstanceState) {
        // Shows the empty message when the list is missing or has no operations, but the adapter
        // is still rebuilt.
        if (pfmOperationsList == null || pfmOperationsList.isPfmOperationsEmpty()) {
            viewState.setEmptyShow(R.string.no_operations);
        }
        updateAdapter(savedInstanceState);
    }

    @Override
    public PfmOperation getOperationById(long pfmOperationId) {
        // Linear search by id. Null entries are skipped, and null is returned when no list is
        // loaded or nothing matches.
        if (pfmOperationsList != null) {
            if (pfmOperationsList.getPfmOperations() != null) {
                for (PfmOperation operation : pfmOperationsList.getPfmOperations()) {
                    if (operation != null && pfmOperationId == operation.getPfmOperationId()) {
                        return operation;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(OPERATIONS_KEY, pfmOperationsList);
    }

    private static class OperationsRequestListener extends InsteadOfContentRequestListener<PfmOperationsFragment> {

        private OperationsRequestListener(PfmOperationsFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle data) {
            // The response bundle replaces the whole list, and setData(null) rebuilds the adapter
            // with no saved swipe state.
            fragment.pfmOperationsList = data.getParcelable("pfm.extra.operations");
            fragment.setData(null);
        }

    }

    @Override
    protected int getEmptyImageId() {
        return R.drawable.empty_card_acc_statement;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_recycler_nested;
    }

    @Override
    protected boolean isNestedScrollView() {
        return true;
    }
}
