/*
 * Shows the user's phone auto-payments in a RecyclerView, loading them over the network on a fresh
 * start or restoring them from saved state. requestInfo sends GetPhoneAutoPayListRequest, and
 * PaymentsRequestListener passes the result to updateList, which stores it in phoneAutoPayList and
 * calls setData to rebuild the adapter and the swipe helper. On the first load with an empty or
 * absent list, setData opens the new auto-payment form. A delete sends a request whose
 * UpdateListener reloads the whole list.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetPhoneAutoPayListRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.PhoneAutoPayRequest;
import ru.taltavia.faktura.multibank.model.PhoneAutoPay;
import ru.taltavia.faktura.multibank.model.PhoneAutoPayList;
import ru.taltavia.faktura.multibank.ui.adapter.AutoPaymentsAdapter;
import ru.taltavia.faktura.multibank.ui.inner.SwipeOpenItemTouchHelper;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class AutoPaymentsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
        AutoPaymentsAdapter.OnActionListener, PhoneAutoPaymentFormFragment.ListHost {
    /**
     * Bundle key for firstLoad, so that after a restore the form is not opened automatically a
     * second time.
     */
    public static final String FIRST_PAGE_LOAD = "rpage_load";

    private ViewState viewState;
    private RecyclerView recyclerView;
    private boolean firstLoad;
    private PhoneAutoPayList phoneAutoPayList;
    private SwipeOpenItemTouchHelper swipeHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_auto_payments, container, false);

        viewState = new ViewState(layout, savedInstanceState, true);
        viewState.settingSwipeRefreshLayout(R.id.content, savedInstanceState, this);

        recyclerView = layout.findViewById(R.id.recycler);

        // A fresh start counts as a first load. After a restore the saved flag is used, and
        // Bundle.getBoolean gives false when the key is missing.
        firstLoad = savedInstanceState == null || savedInstanceState.getBoolean(FIRST_PAGE_LOAD);

        phoneAutoPayList = savedInstanceState == null ? null : savedInstanceState.getParcelable("saved_bundle_data");

        // With no saved list (or a list saved as null), fetch with progress. Otherwise rebuild
        // from the restored list, passing the bundle so the swipe helper can restore its state.
        if (phoneAutoPayList == null) {
            requestInfo(true);
        } else {
            setData(savedInstanceState);
        }

        return layout;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.auto_payments);
    }

    @Override
    public void onRefresh() {
        requestInfo(false);
    }

    @Override
    public void requestInfo(boolean showProgress) {
        sendRequest(new GetPhoneAutoPayListRequest().addListener(new PaymentsRequestListener(this)), showProgress);
    }

    protected static class PaymentsRequestListener extends InsteadOfContentRequestListener<AutoPaymentsFragment> {

        PaymentsRequestListener(AutoPaymentsFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The value stored under this key may be null, and setData then treats it as an
            // empty list.
            fragment.updateList(bundle.getParcelable("json/getPhoneAutoPayList"));
        }
    }

    /**
     * setData gets null here, so a list rebuilt after a network response does not restore swipe
     * state.
     */
    protected void updateList(PhoneAutoPayList data) {
        phoneAutoPayList = data;
        setData(null);
    }

    private void setData(Bundle savedInstanceState) {
        List<PhoneAutoPay> list = phoneAutoPayList == null ? null : phoneAutoPayList.getPhoneAutoPayList();
        // The form opens at most once, because firstLoad is cleared right after and
        // onSaveInstanceState keeps the cleared value. If the first result has items, firstLoad
        // stays true, so a later empty result from a refresh or a delete can still open the form.
        if (firstLoad && (list == null || list.isEmpty())) {
            innerClick(PhoneAutoPaymentFormFragment.newInstance(null, this, true));
            firstLoad = false;
        }

        // The adapter and the swipe helper are created anew on each call, for the restored list
        // and for every network result.
        recyclerView.setAdapter(new AutoPaymentsAdapter(this, list));

        swipeHelper = SwipeOpenItemTouchHelper.createOperationActionsHelper(recyclerView, savedInstanceState);
        viewState.setContentShow();
    }

    @Override
    public void deleteAutoPay(PhoneAutoPay autoPay) {
        // The list is not changed locally; UpdateListener reloads it once the server confirms the
        // delete.
        sendRequest(PhoneAutoPayRequest.delete(autoPay.getId()).addListener(new UpdateListener(this)));
    }

    @Override
    public void editAutoPay(PhoneAutoPay phoneAutoPay) {
        innerClick(PhoneAutoPaymentFormFragment.newInstance(phoneAutoPay, this, false));
    }

    /**
     * Opening an item does the same as editing it.
     */
    @Override
    public void onOpen(PhoneAutoPay autoPay) {
        editAutoPay(autoPay);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(FIRST_PAGE_LOAD, firstLoad);
        // If this is null, onCreateView requests the list again after a restore.
        outState.putParcelable("saved_bundle_data", phoneAutoPayList);
        if (swipeHelper != null) swipeHelper.onSaveInstanceState(outState);
    }

    protected static class UpdateListener extends OverContentRequestListener<AutoPaymentsFragment> {

        UpdateListener(AutoPaymentsFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.requestInfo(true);
        }
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_auto_payment", null);
    }
}
