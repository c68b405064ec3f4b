/*
 * Shows the operation history list on top of PfmEndlessFragment and hides it under a shimmer
 * skeleton until data arrives. The skeleton is shown in onCreateView and again on each new filter.
 * setData and updateOperations remove it through hideSkelet, where the isSkeletShow flag makes
 * each show end in a single hide. Filter and search open as inner screens via innerClick, and this
 * fragment is the PfmFilterFragment.Host that receives setNewFilter. An activity-scoped
 * OperationsFragmentViewModel triggers a delayed adapter refresh.
 */
package ru.taltavia.faktura.multibank.ui.fragment.operations_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProviders;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.model.PfmOperation;
import ru.taltavia.faktura.multibank.ui.adapter.PfmOperationsAdapter;
import ru.taltavia.faktura.multibank.ui.fragment.PfmEndlessFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmFilterFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmFragment;
import ru.taltavia.faktura.multibank.ui.fragment.PfmSearchFragment;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class OperationsFragment extends PfmEndlessFragment implements View.OnClickListener, PfmFilterFragment.Host {

    private static final int SHIMMER_ANGLE = 30;

    private boolean isSkeletShow = false;
    private SkeletonScreen skeletonScreen;

    @Override
    public PfmOperationsAdapter getAdapter() {
        // A new adapter is built on every call and wraps the operations list held by the parent
        // class.
        PfmOperationsAdapter adapter = new PfmOperationsAdapter(this, operations, null, true, false, true, this);
        adapter.setPaddingUnderLastOperation(true);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        createToolbar(view);
        // Must run after super.onCreateView, since the skeleton wraps whatever adapter
        // recyclerView already holds.
        startSkeletAnim();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout may lack this MotionLayout, hence the null check.
        MotionLayout motionLayout = getView().findViewById(R.id.motion_operation);
        if (motionLayout != null) {
            motionLayout.transitionToEnd();
        }
        fixInvisibleContentCase();
    }

    private void startSkeletAnim() {
        // Calling this twice without a hide in between rebinds and overwrites skeletonScreen,
        // leaving the flag true.
        isSkeletShow = true;
        // Shows a single item_recent_operation_stub row at a 30 degree shimmer until hide() puts
        // the real adapter back.
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(recyclerView.getAdapter())
                .load(R.layout.item_recent_operation_stub)
                .color(R.color.white_A20_color_filter)
                .count(1)
                .angle(SHIMMER_ANGLE)
                .show();
    }

    @Override
    protected boolean isNestedScrollView() {
        return false;
    }

    @Override
    public void onClick(View v) {
        innerClick(new PfmFragment());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_history;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.history_of_operations);
    }

    @Override
    public void setNewFilter(PfmFilter filter) {
        this.filter = filter;
        // Order matters: the filter is stored before onRefresh so the reload uses it, then the
        // skeleton covers the list while the old rows are cleared.
        onRefresh();
        startSkeletAnim();
        operations.clear();
    }

    @Override
    protected void setData(List<PfmOperation> data) {
        // Hiding first puts the real adapter back before the parent fills it with data.
        hideSkelet();
        super.setData(data);
    }

    @Override
    public void updateOperations() {
        hideSkelet();
        super.updateOperations();
    }

    private void hideSkelet() {
        // The flag keeps hide from running twice when both setData and updateOperations arrive for
        // one load.
        if (isSkeletShow) {
            skeletonScreen.hide();
            isSkeletShow = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // With an active filter and no results, the menu stays so the filter can be changed;
        // filter is dereferenced here, so it must be non-null.
        if ((operations != null && !operations.isEmpty()) || filter.hasFilter()) {
            inflater.inflate(R.menu.menu_search_with_filter, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu taps are ignored while a refresh is running, and false leaves them unconsumed.
        if (swipeLayout.isRefreshing()) return false;

        switch (item.getItemId()) {
            case R.id.filter_btn:
                innerClick(PfmFilterFragment.newInstance(this));
                return true;
            case R.id.action_search:
                innerClick(PfmSearchFragment.newInstance(this));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_history", null);
    }

    @Override
    public void createToolbar(final View root) {
        super.createToolbar(root);
        // Unlike settingsButton below, this view is assumed present and has no null check.
        root.findViewById(R.id.notification).setVisibility(View.GONE);
        ImageButton btn = root.findViewById(R.id.settingsButton);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> {
                innerClick(PfmFilterFragment.newInstance(this));
                UiUtils.hideKeyboard(getLifecycleActivity());
            });
        }
    }

    @Override
    public void createSearchCallback(EditText editText) {
        // With touch focus off, a tap opens the search screen instead of letting the user type
        // here.
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(view -> innerClick(PfmSearchFragment.newInstance(this)));
    }

    private void fixInvisibleContentCase() {
        OperationsFragmentViewModel vm = ViewModelProviders.of(getLifecycleActivity()).get(OperationsFragmentViewModel.class);
        vm.getNeedNotifyRecycler().observe(this, notify -> {
            // Each emission posts notifyDataSetChanged 100 ms later on the looper of the current
            // thread.
            new Handler().postDelayed(() -> recyclerView.getAdapter().notifyDataSetChanged(),100);
        });

        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // Only an ON_DESTROY event whose lifecycle source is a PfmSearchFragment starts the
            // notify, and the observer above then carries out the delayed refresh.
            if (source instanceof PfmSearchFragment && event == Lifecycle.Event.ON_DESTROY) {
                vm.startNotifyRecycler();
            }
        });
    }
}
