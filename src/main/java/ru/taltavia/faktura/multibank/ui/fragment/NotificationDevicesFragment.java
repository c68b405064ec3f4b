/*
 * Lists the devices that receive notifications and lets the client select or delete one. The list
 * is kept in devicesList across recreation. On a first creation with the fromPush flag set, a
 * dialog shows the switched-to-push message. The initial load uses DevicesListener, an
 * InsteadOfContentRequestListener; select and delete use ChangeListener, an
 * OverContentRequestListener. Both take the updated list from the reply under the same key and
 * redraw it through showDevices.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.NotificationDevicesRequest;
import ru.taltavia.faktura.multibank.model.DevicesList;
import ru.taltavia.faktura.multibank.ui.adapter.NotificationDevicesAdapter;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Where the bank's codes and notifications go: the client's devices with push notifications, or
 * SMS to the phone. A device is chosen or removed here; opened from a push, the screen says that
 * the codes now come as pushes.
 */
public class NotificationDevicesFragment extends DataDroidFragment implements NotificationDevicesAdapter.Host {

    private static final String FROM_PUSH_KEY = "devices_from_push";
    private static final String DEVICES_KEY = "devices_list";

    private ViewState viewState;
    private RecyclerView recyclerView;
    /**
     * Null until the first reply arrives. Every load, select or delete reply replaces the list
     * whole.
     */
    private DevicesList devicesList;

    public static Fragment newInstance(boolean fromPush) {
        NotificationDevicesFragment fragment = new NotificationDevicesFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_PUSH_KEY, fromPush);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved list is restored and the dialog is not shown again, so it
        // appears once per fresh open with the flag set.
        if (savedInstanceState != null) {
            devicesList = savedInstanceState.getParcelable(DEVICES_KEY);
        } else if (getArguments() != null && getArguments().getBoolean(FROM_PUSH_KEY) && getLifecycleActivity() != null) {
            SimpleDialogFragment.createBuilder(getLifecycleActivity())
                    .setMessage(R.string.was_switched_to_push)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true);
        viewState.getRepeatBtn().setOnClickListener(v -> requestDevices());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // After recreation, a saved list is shown without a new request.
        if (devicesList == null) {
            requestDevices();
        } else {
            showDevices();
        }
        return root;
    }

    private void requestDevices() {
        viewState.setProgressShow();
        sendRequest(NotificationDevicesRequest.get().addListener(new DevicesListener(this)));
    }

    /**
     * A null list and a list of size zero both show the empty text.
     */
    private void showDevices() {
        if (devicesList == null || devicesList.getSize() == 0) {
            viewState.setEmptyShow(R.string.notification_devices_empty);
            return;
        }
        // A fresh adapter is made each time with this fragment as Host, so the adapter's select
        // and delete actions arrive in onSelectDevice and onDeleteDevice.
        recyclerView.setAdapter(new NotificationDevicesAdapter(devicesList, this));
        viewState.setContentShow();
    }

    @Override
    public void onSelectDevice(String mdseRef) {
        // The device is identified by its mdseRef. Unlike requestDevices, no progress state is set
        // first, and the reply's full list replaces the shown one.
        sendRequest(NotificationDevicesRequest.select(mdseRef).addListener(new ChangeListener(this)));
    }

    @Override
    public void onDeleteDevice(String mdseRef) {
        sendRequest(NotificationDevicesRequest.delete(mdseRef).addListener(new ChangeListener(this)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DEVICES_KEY, devicesList);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.profile_item_push);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_notification_devices", null);
    }

    private static class DevicesListener extends InsteadOfContentRequestListener<NotificationDevicesFragment> {

        DevicesListener(NotificationDevicesFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.devicesList = bundle.getParcelable(NotificationDevicesRequest.BUNDLE_DEVICES);
            fragment.showDevices();
        }
    }

    private static class ChangeListener extends OverContentRequestListener<NotificationDevicesFragment> {

        ChangeListener(NotificationDevicesFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A reply without the list sets devicesList to null, and showDevices then shows the
            // empty state.
            fragment.devicesList = bundle.getParcelable(NotificationDevicesRequest.BUNDLE_DEVICES);
            fragment.showDevices();
        }
    }
}
