package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmTapeRequest;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.model.PfmOperationsList;

/**
 * The client's operations by the current filter (the history): the list is asked for once the
 * screen opens and again on pull to refresh or a new filter, and kept with the screen's state.
 */
public abstract class PfmEndlessFragment extends PfmAbstractFragment {
    private static final String OPERATIONS_STATE = "pfm_endless_operations";
    public static final String OPERATIONS_RESULT = "pfm.extra.operations";

    protected ArrayList<PfmOperation> operations = new ArrayList<>();

    /**
     * The adapter of the list, built over operations.
     */
    public abstract RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<PfmOperation> saved = savedInstanceState.getParcelableArrayList(OPERATIONS_STATE);
            if (saved != null) operations = saved;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.setAdapter(getAdapter());
        if (operations.isEmpty()) {
            setOperationsRequest(true);
        } else {
            checkData();
        }
        return view;
    }

    @Override
    protected PfmTapeRequest createOperationsRequest() {
        PfmTapeRequest request = new PfmTapeRequest(filter);
        request.addListener(new OperationsRequestListener<>(this, swipeLayout));
        return request;
    }

    /**
     * The operations came: they replace the shown ones.
     */
    protected void setData(List<PfmOperation> data) {
        operations.clear();
        if (data != null) operations.addAll(data);
        checkData();
    }

    /**
     * Shows the list, or the empty state when there is nothing by the filter.
     */
    protected void checkData() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (operations.isEmpty()) {
            viewState.setEmptyShow(R.string.no_operations);
        } else {
            viewState.setContentShow();
        }
        invalidateOptionsMenu();
    }

    @Override
    public PfmOperation getOperationById(long pfmOperationId) {
        for (PfmOperation operation : operations) {
            if (operation != null && operation.getPfmOperationId() == pfmOperationId) return operation;
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(OPERATIONS_STATE, operations);
    }

    protected static class OperationsRequestListener<T extends PfmEndlessFragment> extends InsteadOfContentRequestListener<T> {

        protected OperationsRequestListener(T fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle data) {
            PfmOperationsList list = data.getParcelable(OPERATIONS_RESULT);
            fragment.setData(list == null ? null : list.getPfmOperations());
        }
    }
}
