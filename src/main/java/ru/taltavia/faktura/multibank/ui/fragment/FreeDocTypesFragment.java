/*
 * Lists the free-document types a user can choose, grouped per filial, with a spinner to switch
 * filial and an expandable list of type groups for the selected one. onCreateView either restores
 * the filial list from saved state or sends GetFreeDocTypesRequest, filtered by the product id or
 * type from the arguments; FreeDocTypesListener stores the result and calls setData. setData
 * either opens FreeDocActionFragment directly, when a product was given and exactly one type
 * exists, or fills the spinner and calls updateTypes, which rebuilds the list adapter for the
 * selected filial. Tapping a type opens FreeDocActionFragment with the filial and type ids, and
 * pull-to-refresh repeats the request.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroup;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDocTypeGroupByFilial;
import ru.taltavia.faktura.multibank.ui.adapter.BanksSpinnerAdapter;
import ru.taltavia.faktura.multibank.ui.adapter.FreeDocTypesAdapter;
import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class FreeDocTypesFragment extends DataDroidFragment implements BanksSpinnerAdapter.SpinnerHost,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, ExpandableListView.OnChildClickListener {
    /**
     * Argument key for the optional product id; when present, it also enables the single-type
     * shortcut in setData.
     */
    private static final String PRODUCT = "dproduct";
    /**
     * Argument key for the optional request type, stored by enum name and read back with valueOf;
     * when present, it also shows the notifications button.
     */
    private static final String TYPE = "type";
    /**
     * Saved-state key for the loaded filial list, which lets a recreated view skip the request.
     */
    private static final String LIST_KEY = "filials_free_docs_key";
    private SwipeRefreshLayout swipeLayout;
    private ViewState viewState;
    private Spinner chooseBank;
    private ExpandableListView listView;
    /**
     * Result of the last request; its indices match spinner positions because the spinner adapter
     * is built from this list.
     */
    private ArrayList<FreeDocTypeGroupByFilial> filials;
    private boolean skipAutoSelect;

    /**
     * A null product leaves the key out, so the request carries no product filter.
     */
    public static Fragment newInstance(Long product) {
        FreeDocTypesFragment fragment = new FreeDocTypesFragment();
        Bundle args = new Bundle();
        if (product != null) {
            args.putLong(PRODUCT, product);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null type leaves the key out, so the request carries no type filter and the notifications
     * button stays hidden.
     */
    public static Fragment newInstance(GetFreeDocTypesRequest.Type type) {
        FreeDocTypesFragment fragment = new FreeDocTypesFragment();
        Bundle args = new Bundle();
        if (type != null) {
            args.putString(TYPE, type.name());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_exp_list, container, false);
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_free_doc);
        viewState.inverseForm(FakturaApp.isLiteMode());
        skipAutoSelect = true;
        chooseBank = view.findViewById(R.id.choose_bank_spinner);
        chooseBank.setOnItemSelectedListener(this);
        // Hidden until setData finds more than one filial.
        chooseBank.setVisibility(View.GONE);
        listView = view.findViewById(R.id.exp_list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Header rows carry a HeaderItem tag and only rotate their arrow toward the state
                // the group is about to take, since the check runs before the toggle; any other
                // group row opens GetBankDocumentFragment.
                final Object tag = v.getTag();
                if (tag instanceof FreeDocTypesAdapter.HeaderItem) {
                    AnimUtils.rotate(((FreeDocTypesAdapter.HeaderItem) tag).arrow, !listView.isGroupExpanded(groupPosition),
                            AnimUtils.SHORT_DURATION);
                } else {
                    innerClick(new GetBankDocumentFragment());
                }
                // Returning false lets the list still expand or collapse the group itself.
                return false;
            }
        });
        // Restores the list from saved state when present; otherwise loads it from the server.
        if (savedInstanceState != null && (filials = savedInstanceState.getParcelableArrayList(LIST_KEY)) != null) {
            setData();
        } else {
            setRequest();
        }
        swipeLayout = UiUtils.settingSwipeRefreshLayout(view, R.id.content, this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.exp_list_back_button).setOnClickListener(view1 -> onBackPressed());
        final ImageView btn = view.findViewById(R.id.exp_list_notificationsbutton);
        // The notifications button appears only when the screen was opened with a type.
        btn.setVisibility(getArguments() != null && getArguments().containsKey(TYPE) ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(view1 -> innerClick(new DocsFragment()));
    }

    @Override
    public void setTitle() {
        setTitle(R.string.select_subject);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // выбор банка
        updateTypes();
        final boolean skip = skipAutoSelect;
        skipAutoSelect = false;
    }

    @Override
    public void onRefresh() {
        // Refresh shows the additional-progress state and reloads; the result arrives through
        // setData again.
        viewState.setProgressAdd();
        setRequest();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public int getSelectedItemPosition() {
        return chooseBank.getSelectedItemPosition();
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
        // The filial is the spinner's current one, and the type is looked up through the adapter's
        // group, so the positions map to the list as shown.
        final FreeDocTypeGroupByFilial group = filials.get(chooseBank.getSelectedItemPosition());
        final FreeDocTypesAdapter adapter = (FreeDocTypesAdapter) listView.getExpandableListAdapter();
        final Item type = (Item) adapter.getGroup(groupPos).getTypes().get(childPos);
        innerClick(FreeDocActionFragment.newInstance(type.getId(), type.getName(), group.getId(), group.getAbsId(), false));
        return true;
    }

    private void setData() {
        // данные получены, раскидываем по адаптерам
        final Bundle extra = getArguments();
        // Shortcut: when the screen was opened for a product and the result holds exactly one
        // filial with one group containing one type, the form for that type opens directly, with
        // the last flag true, instead of the list being shown.
        if (extra != null && extra.containsKey(PRODUCT) && filials.size() == 1 &&
                filials.get(0).getGroups().size() == 1 &&
                ((FreeDocTypeGroup) filials.get(0).getGroups().get(0)).getTypes().size() == 1) {
            final FreeDocTypeGroupByFilial group = filials.get(0);
            final Item type = (Item) ((FreeDocTypeGroup) filials.get(0).getGroups().get(0)).getTypes().get(0);
            innerClick(FreeDocActionFragment.newInstance(type.getId(), type.getName(), group.getId(), group.getAbsId(), true));
        } else {
            chooseBank.setAdapter(new BanksSpinnerAdapter(this, filials, FakturaApp.isLiteMode()));
            // The spinner is shown only when there is more than one filial to choose from.
            if (filials.size() > 1)
                chooseBank.setVisibility(View.VISIBLE);
            updateTypes();
        }
    }

    private void updateTypes() {
        FreeDocTypesAdapter adapter = null;
        // A position of -1 means nothing is selected, for example with an empty filial list; the
        // adapter then stays null and the empty state is shown.
        if (chooseBank.getSelectedItemPosition() > -1) {
            final Bundle args = getArguments();
            // The last flag passes whether the screen was opened with a TYPE argument.
            adapter = new FreeDocTypesAdapter(getContext(),
                    filials.get(chooseBank.getSelectedItemPosition()).getGroups(),
                    FakturaApp.isExpress(), FakturaApp.isLiteMode(), args != null && args.containsKey(TYPE));
            listView.setAdapter(adapter);
        }
        if (adapter == null || adapter.getGroupCount() == 0) {
            viewState.setEmptyShow(R.string.no_objects);
        } else {
            viewState.setContentShow();
            // Every group is expanded, so all types are visible at once.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void setRequest() {
        final Bundle extra = getArguments();
        // Missing arguments become null filters; a TYPE string is turned back into the enum with
        // valueOf, which throws on an unknown name.
        final Request request = new GetFreeDocTypesRequest(extra != null && extra.containsKey(PRODUCT) ?
                extra.getLong(PRODUCT) : null,
                extra != null && extra.containsKey(TYPE) ? GetFreeDocTypesRequest.Type.valueOf(extra.getString(TYPE)) : null)
                .addListener(new FreeDocTypesListener(this));
        requestManager.execute(request);
        requestList.add(request);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the filial list so onCreateView can restore it; null is stored if nothing has
        // loaded.
        outState.putParcelableArrayList(LIST_KEY, filials);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_dsf_type", null);
    }

    protected static class FreeDocTypesListener extends InsteadOfContentRequestListener<FreeDocTypesFragment> {

        FreeDocTypesListener(FreeDocTypesFragment fragment) {
            // Passes the fragment's swipe layout to the base listener as it is at the moment the
            // listener is built.
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle data) {
            // Replaces the filial list with the response and rebuilds the spinner and the list
            // through setData.
            fragment.filials = data.getParcelableArrayList("com.ftc.faktura.extra.freeDocTypes");
            fragment.setData();
        }
    }
}
