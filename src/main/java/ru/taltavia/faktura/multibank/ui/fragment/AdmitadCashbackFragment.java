/*
 * Loads a list of cashback cheques from the server and shows them, with a dialog of details for a
 * tapped cheque. onCreate restores the list that onSaveInstanceState saved. onCreateView then
 * either builds the list from that or sends the cheques request. Its ChequesListener writes the
 * received list into the fragment's cheques field and calls showCheques, which picks the empty
 * state or a list backed by AdmitadChequesAdapter. A tapped row comes back through onClick. The
 * ViewState's repeat button sends the same request again.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetAdmitadChequesRequest;
import ru.taltavia.faktura.multibank.model.AdmitadCheque;
import ru.taltavia.faktura.multibank.ui.adapter.AdmitadChequesAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Cashback for purchases at the partners' online shops: the cheques the partner reported, with
 * the sum paid and the cashback due for each.
 */
public class AdmitadCashbackFragment extends DataDroidFragment implements AdmitadChequesAdapter.ClickListener {

    /**
     * Bundle key for the cheque list across recreation: written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String CHEQUES_KEY = "admitad_cheques";

    private ViewState viewState;
    private RecyclerView recyclerView;
    /**
     * Null means not loaded yet, which makes onCreateView request it. An empty list means loaded
     * but with nothing to show.
     */
    private ArrayList<AdmitadCheque> cheques;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here, before onCreateView runs, so the view is built from the saved list
            // without a new request.
            cheques = savedInstanceState.getParcelableArrayList(CHEQUES_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true, R.drawable.ic_cashback);
        viewState.getRepeatBtn().setOnClickListener(v -> requestCheques());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The field outlives the view, so a view rebuilt while the fragment instance lives shows
        // the held list and sends no request.
        if (cheques == null) {
            requestCheques();
        } else {
            showCheques();
        }
        return root;
    }

    private void requestCheques() {
        // Progress stays up until the listener calls showCheques, which replaces it with the empty
        // or content state.
        viewState.setProgressShow();
        sendRequest(new GetAdmitadChequesRequest().addListener(new ChequesListener(this)));
    }

    private void showCheques() {
        // A response without a list under the key (null) and an empty list both end in the empty
        // state with the no-cheques text.
        if (cheques == null || cheques.isEmpty()) {
            viewState.setEmptyShow(R.string.cashback_no_cheques);
            return;
        }
        recyclerView.setAdapter(new AdmitadChequesAdapter(this, cheques));
        viewState.setContentShow();
    }

    @Override
    public void onClick(AdmitadCheque cheque) {
        // With the fragment detached there is no context for the dialog, so the tap is ignored.
        if (getContext() == null) return;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.cashback)
                .setMessage(getString(R.string.cashback_cheque_details,
                        TimeUtils.substringDate(cheque.getDate()),
                        NumberUtils.formatSum(cheque.getAmount()),
                        NumberUtils.formatSum(cheque.getAmountForRepayment())))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(CHEQUES_KEY, cheques);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.cashback);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_admitad_cashback", null);
    }

    private static class ChequesListener extends InsteadOfContentRequestListener<AdmitadCashbackFragment> {

        ChequesListener(AdmitadCashbackFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The nested static class sets the outer fragment's private field directly, then
            // redraws through the same showCheques used for restored data.
            fragment.cheques = bundle.getParcelableArrayList(GetAdmitadChequesRequest.BUNDLE_CHEQUES);
            fragment.showCheques();
        }
    }
}
