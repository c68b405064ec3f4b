/*
 * Lists the services found for an address and lets the user select some and save them as
 * templates. The list arrives as a parcelable under LIST_KEY. The adapter reports selection
 * changes, which show or hide the bottom button and update the title. The button sends
 * AddTemplatesByAbonentsRequest with the selected services, and AddListener leaves the screen on
 * success and shows a toast. Back clears an active selection first instead of leaving.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.AddTemplatesByAbonentsRequest;
import ru.taltavia.faktura.multibank.model.FoundServiceList;
import ru.taltavia.faktura.multibank.ui.BackInterface;
import ru.taltavia.faktura.multibank.ui.adapter.FoundServicesAdapter;
import ru.taltavia.faktura.multibank.ui.inner.LastDividerDecoration;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.ui.view.ViewStateWithBtn;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.StringUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.listener.RequestListener;

public class AddServicesByAddressFragment extends DataDroidFragment
        implements FoundServicesAdapter.SelectionListener, ViewStateWithBtn.Host, BackInterface {

    private static final String LIST_KEY = "found_servs_key";

    private ViewStateWithBtn viewState;
    private FoundServiceList serviceList;
    private FoundServicesAdapter adapter;


    /**
     * The list is stored as a parcelable argument so it can be read again in onCreateView.
     */
    public static Fragment newInstance(FoundServiceList serviceList) {
        Fragment fragment = new AddServicesByAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable(LIST_KEY, serviceList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_with_btn, container, false);
        viewState = new ViewStateWithBtn(rootView, savedInstanceState, false, ru.taltavia.faktura.avtogradbank.R.id.btn, this);
        Bundle args = getArguments();
        serviceList = (args == null ? null : (FoundServiceList) args.getParcelable(LIST_KEY));
        // Missing arguments, a null list or an empty list all show the empty message and leave
        // adapter null, which setTitle and customBackBehaviour treat as zero selected.
        if (serviceList == null || serviceList.isEmpty()) {
            viewState.setEmptyShow(R.string.no_services_by_address);
        } else {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ru.taltavia.faktura.avtogradbank.R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FoundServicesAdapter(this, serviceList, UiUtils.getSpace(getContext(), Metrics.FAB_SIZE));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new LastDividerDecoration(getContext(), R.drawable.divider_thin));
            viewState.setContentShow();
        }
        return rootView;
    }

    @Override
    public void setTitle() {
        // Zero selected shows the plain address title. For example, 3 selected shows
        // StringUtils.formatServices(context, 3).
        int count = (adapter == null ? 0 : adapter.getSelectCount());
        setTitle(count == 0 ? getString(R.string.services_on_address) : StringUtils.formatServices(getContext(), count));
    }

    //********************* user interface **********************

    @Override
    public boolean customBackBehaviour() {
        // Back is consumed only when something is selected, and the selection is cleared; with
        // nothing selected, false lets normal back handling go on.
        int count = (adapter == null ? 0 : adapter.getSelectCount());
        if (count == 0) return false;

        adapter.unselectAll();

        return true;
    }

    @Override
    public void onSelectionChange(int selectedCount) {
        // One selected shows the singular button text, two or more the plural; zero hides the
        // button.
        if (selectedCount > 0) {
            viewState.setBtnShow();
            viewState.setBtnText(selectedCount > 1 ? R.string.save_as_templates : R.string.save_as_template);
        } else {
            viewState.setBtnHide();
        }
        setTitle();
    }

    @Override
    public void onBtnClick() {
        // Sends whatever serviceList.getSelectServices() returns, so the selection must be
        // reflected in serviceList itself.
        sendRequest(new AddTemplatesByAbonentsRequest(serviceList.getSelectServices())
                .addListener(getVerifyListener()));
    }

    //********************* requests **********************

    @Override
    protected RequestListener getVerifyListener() {
        return new AddListener(this);
    }

    /**
     * Static nested listener that reaches the fragment through the fragment field of
     * OverContentRequestListener.
     */
    protected static class AddListener extends OverContentRequestListener<AddServicesByAddressFragment> {

        AddListener(AddServicesByAddressFragment target) {
            super(target);
        }

        @Override
        public void setBundle(Bundle bundle) {
            FragmentActivity activity = fragment.getLifecycleActivity();
            if (activity != null) {
                // adapter is cleared before the two back presses so customBackBehaviour sees zero
                // selected and does not consume them.
                fragment.adapter = null;
                activity.onBackPressed();
                activity.onBackPressed();
            }

            // The added count is read from the result bundle; a missing bundle counts as 0, so the
            // singular toast shows unless more than one was added. The application context lets
            // the toast show even without an activity.
            int size = (bundle == null ? 0 : bundle.getInt("json/addTemplatesByAbonents"));
            UiUtils.showCenterToast(FakturaApp.getContext(),
                    size > 1 ? R.string.save_as_templates_success : R.string.save_as_template_success);
        }
    }

    //********************* view state **********************

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    //******************** analytic *************************

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_add_services_by_address", null);
    }
}
