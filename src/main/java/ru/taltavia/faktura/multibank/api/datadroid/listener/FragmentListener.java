package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateInterface;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Base listener that ignores results for requests no longer in the fragment's request list, such
 * as cancelled requests or ones from a detached fragment.
 */
public abstract class FragmentListener<Fragment extends DataDroidFragment> implements RequestListener {

    protected Fragment fragment;
    protected List<Request> requestList;

    public FragmentListener(Fragment fragment) {
        reattachContext(fragment);
    }

    /**
     * Called again after recreation so callbacks reach the new fragment instance and its request
     * list.
     */
    public void reattachContext(DataDroidFragment fragment) {
        this.fragment = (Fragment) fragment;
        this.requestList = this.fragment.getRequestList();
    }

    protected ViewStateInterface getViewState() {
        return fragment.getViewState();
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // Removal comes before setBundle so the request is no longer counted as pending while the
        // result is applied.
        if (!requestList.contains(request)) return;
        requestList.remove(request);
        removeSwipeRefreshing();
        // getType() is 1 or 2: type 1 removes the progress on success, and type 2 shows connection
        // errors inline instead of in a dialog.
        if (getType() == 1 && getViewState() != null) {
            getViewState().setProgressRemove();
        }

        setBundle(bundle);
    }

    @Override
    public void onRequestConnectionError(Request request, String message) {
        if ("No data returned".equals(message)) {
            Analytics.logEventWithInfo("no_data_returned_event", request.getClass().getSimpleName());
        }
        // Unlike the other callbacks, this one does not remove the request from the list.
        if (requestList.contains(request)) {
            if (getViewState() != null) {
                getViewState().progressHide();
            }
            removeSwipeRefreshing();
            if (getType() == 2 && getViewState() instanceof ViewState) {
                ((ViewState) getViewState()).setErrorShow(message);
            } else {
                fragment.showRequestErrorDialog(message, 1);
            }
        }
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException e) {
        onRequestCustomError(request, e, true);
    }

    private void onRequestCustomError(Request request, CustomRequestException e, boolean showErrorDialog) {
        // showErrorDialog only controls whether swipe refreshing is stopped; the error dialog is
        // always shown.
        if (!requestList.contains(request)) return;
        requestList.remove(request);
        if (getViewState() != null) {
            getViewState().progressHide();
        }
        if (showErrorDialog) {
            removeSwipeRefreshing();
        }
        fragment.showCustomErrorDialog(e, request, getType());
    }

    @Override
    public void onProgress(double percent) {
    }

    @Override
    public Context getContext() {
        return FakturaApp.getContext();
    }

    protected void removeSwipeRefreshing() {
    }

    public abstract void setBundle(Bundle bundle);
}
