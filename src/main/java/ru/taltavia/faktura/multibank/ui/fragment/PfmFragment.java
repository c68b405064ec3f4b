/*
 * Loads PfmStats for the filter's from and to dates and lists them through PfmLegendsAdapter
 * inside a ViewState that shows progress, the empty view or the content. Filter and stats are
 * saved with the instance, so a recreated screen shows the saved stats without a request. The
 * menu's filter button opens PfmFilterFragment with this screen as host; its answer arrives in
 * setNewFilter, which drops the stats and loads them again. Tapping a legend row opens that
 * category's operations for the same period.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.PfmStatsRequest;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.model.PfmStats;
import ru.taltavia.faktura.multibank.ui.adapter.PfmLegendsAdapter;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

/**
 * Cost analysis: the client's income and expenses for a period and the expenses split by
 * category. A category opens its operations; the filter changes the period.
 */
public class PfmFragment extends DataDroidFragment implements PfmLegendsAdapter.ClickListener,
        PfmFilterFragment.Host {

    private static final String FILTER_KEY = "fft_key";
    private static final String STATS_KEY = "pfm_stats_key";

    private PfmFilter filter;
    private PfmStats stats;
    private ViewState viewState;
    private RecyclerView recyclerView;
    private ImageWorker imageWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and the filter button appears.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable(FILTER_KEY);
            stats = savedInstanceState.getParcelable(STATS_KEY);
        }
        // A missing filter becomes a new PfmFilter(true), so filter is never null afterwards;
        // requestStats and setTitle rely on that.
        if (filter == null) {
            filter = new PfmFilter(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_history);
        // The retry button repeats the request with the current filter.
        viewState.getRepeatBtn().setOnClickListener(v -> requestStats());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // stats is null on a first start; otherwise the saved stats are shown without a request.
        if (stats == null) {
            requestStats();
        } else {
            showStats();
        }
        return root;
    }

    private void requestStats() {
        // Progress replaces the content until showStats runs.
        viewState.setProgressShow();
        sendRequest(new PfmStatsRequest(filter.getFrom(), filter.getTo())
                .addListener(new StatsListener(this)));
    }

    private void showStats() {
        // A new adapter is made on every call, and the empty view or the content is then chosen
        // from the stats.
        recyclerView.setAdapter(new PfmLegendsAdapter(this, stats));
        if (stats == null || stats.isEmpty()) {
            viewState.setEmptyShow(R.string.no_operations);
        } else {
            viewState.setContentShow();
        }
    }

    @Override
    public void onPfmLegendClick(int position) {
        // Positions outside the stats, such as -1 or stats.size(), are ignored and open nothing.
        if (stats != null && position >= 0 && position < stats.size()) {
            // The category screen gets the current from and to dates, so it covers the same period
            // as this screen.
            innerClick(PfmCategoryDetailFragment.newInstance(stats.get(position), filter.getFrom(), filter.getTo()));
        }
    }

    @Override
    public ImageWorker getImageWorker() {
        return imageWorker;
    }

    @Override
    public View getViewStateView() {
        // Shown by the adapter as its only row while there is nothing to list.
        View view = new View(getContext());
        // Full width and zero height keep the placeholder row invisible.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    @Override
    public PfmFilter getPfmFilter() {
        return filter;
    }

    @Override
    public void setNewFilter(PfmFilter filter) {
        // The filter object is the one PfmFilterFragment edited; stats is cleared so a save during
        // loading does not keep the old figures.
        this.filter = filter;
        stats = null;
        requestStats();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the filter menu's items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_btn) {
            innerClick(PfmFilterFragment.newInstance(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(FILTER_KEY, filter);
        // stats may be null here; onCreateView then asks the server again.
        outState.putParcelable(STATS_KEY, stats);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        String period = filter.getName();
        // A filter without a period name gives an empty subtitle.
        setTitles(getString(R.string.pfm_title), period == null ? "" : period);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_pfm", null);
    }

    private static class StatsListener extends InsteadOfContentRequestListener<PfmFragment> {

        StatsListener(PfmFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // stats is set before showStats reads it, and the title is refreshed afterwards
            // because setNewFilter may have brought a new period name.
            fragment.stats = bundle.getParcelable(PfmStatsRequest.BUNDLE_STATS);
            fragment.showStats();
            fragment.setTitle();
        }
    }
}
