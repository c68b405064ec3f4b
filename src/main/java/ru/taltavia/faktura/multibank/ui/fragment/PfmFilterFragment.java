/*
 * Shows PERIOD_NAMES as one list and marks the row whose name matches the filter's current name.
 * newInstance puts a clone of the host's filter into the arguments and records the host as target
 * fragment; onCreate reads it back or starts a new PfmFilter. A tap on a row or on clear goes
 * through apply, which writes the period into the local filter, passes it to the target through
 * Host.setNewFilter and leaves the screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.PfmFilter;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Filter of the operations history: the period to show. A choice is handed to the host at once
 * and the screen closes; "clear" drops the period.
 */
public class PfmFilterFragment extends BaseFragment {

    private static final String FILTER_KEY = "fft_key";
    /**
     * Periods offered, counted back from today: the number of days (0 = the whole history) and
     * the name shown.
     */
    private static final int[] PERIOD_DAYS = {7, 30, 90, 365, 0};
    /**
     * Must stay the same length and order as PERIOD_DAYS, because row i reads both arrays.
     */
    private static final int[] PERIOD_NAMES = {R.string.pfm_period_week, R.string.pfm_period_month,
            R.string.pfm_period_quarter, R.string.pfm_period_year, R.string.pfm_period_all};

    /**
     * The copy being edited; never null after onCreate.
     */
    private PfmFilter filter;

    public static Fragment newInstance(Host host) {
        PfmFilterFragment fragment = new PfmFilterFragment();
        Bundle args = new Bundle();
        // A copy, so leaving without a choice does not touch the host's filter.
        args.putParcelable(FILTER_KEY, host.getPfmFilter() == null ? null : host.getPfmFilter().clone());
        fragment.setArguments(args);
        // A host that is not a Fragment gets no target, so apply's result reaches nobody and the
        // screen just closes.
        if (host instanceof Fragment) {
            fragment.setTargetFragment((Fragment) host, 42);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = getArguments() == null ? null : getArguments().getParcelable(FILTER_KEY);
        if (filter == null) {
            filter = new PfmFilter(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter, container, false);
        ((TextView) root.findViewById(R.id.fragment_filter_title)).setText(R.string.pfm_filter_title);
        root.findViewById(R.id.fragment_filter_BackButton).setOnClickListener(v -> onBackPressed());
        View clear = root.findViewById(R.id.clear_btn);
        // The clear button is shown only when filter.hasFilter() is true for the copy.
        clear.setVisibility(filter.hasFilter() ? View.VISIBLE : View.GONE);
        // Clearing sets from, to and name all to null, unlike the whole-history row, which keeps
        // its name.
        clear.setOnClickListener(v -> apply(null, null, null));
        RecyclerView list = root.findViewById(R.id.content);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new PeriodAdapter());
        return root;
    }

    private void choosePeriod(int position) {
        String name = getString(PERIOD_NAMES[position]);
        // 0 days means the whole history: no dates are set, only the name.
        if (PERIOD_DAYS[position] == 0) {
            apply(null, null, name);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The end date is read before calendar.add moves the calendar back; in the other order
        // both dates would be the same.
        Date to = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, -PERIOD_DAYS[position]);
        apply(TimeUtils.formatServerDate(calendar.getTime()), TimeUtils.formatServerDate(to), name);
    }

    private void apply(String from, String to, String name) {
        filter.setPeriod(from, to, name);
        // The same filter object is handed over, so the host keeps this screen's copy afterwards.
        if (getTargetFragment() instanceof Host) {
            ((Host) getTargetFragment()).setNewFilter(filter);
        }
        onBackPressed();
    }

    @Override
    public void setTitle() {
        setTitle(R.string.pfm_filter_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_history_filter", null);
    }

    /**
     * A screen showing operations by a filter it lets others change.
     */
    public interface Host {
        PfmFilter getPfmFilter();

        void setNewFilter(PfmFilter filter);
    }

    private class PeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_item_text, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView text = holder.itemView.findViewById(R.id.text);
            String name = getString(PERIOD_NAMES[position]);
            text.setText(name);
            // Selection is by displayed name, so a filter whose name came from elsewhere marks no
            // row.
            text.setSelected(name.equals(filter.getName()));
            // The position is read at tap time rather than captured at bind time, so a holder that
            // was moved reports its current row.
            holder.itemView.setOnClickListener(v -> choosePeriod(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The row count follows PERIOD_DAYS, which is why both arrays must match.
            return PERIOD_DAYS.length;
        }
    }
}
