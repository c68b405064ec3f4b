/*
 * Lists insurance payments passed in as parcelable arguments, sorted by ascending date, under a
 * single header row. onCreateView reads the list and shows a no-payments empty state when it is
 * null or empty; otherwise it sorts the list in place and attaches ScheduleAdapter. The adapter
 * reuses the loan schedule view holders, and every amount is shown in roubles.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.adapter.LoanScheduleAdapter;
import ru.taltavia.faktura.multibank.ui.inner.LastDividerDecoration;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.TimeUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class InsuranceScheduleFragment extends BaseFragment {

    private final static String SCHEDULE_KEY = "schedule_key";

    public static Fragment newInstance(ArrayList<CreditApplication.SchedulePayment> schedulePayments) {

        Fragment fragment = new InsuranceScheduleFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SCHEDULE_KEY, schedulePayments);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        ViewState viewState = new ViewState(root, savedInstanceState, false, R.drawable.empty_loan_schedule);
        // The view state's content is assumed to be a RecyclerView; the cast fails otherwise.
        final RecyclerView recyclerView = (RecyclerView) viewState.getContent();

        recyclerView.addItemDecoration(new LastDividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));

        List<CreditApplication.SchedulePayment> schedules =
                getArguments().getParcelableArrayList(SCHEDULE_KEY);

        if (schedules == null || schedules.isEmpty()) {
            viewState.setEmptyShow(R.string.no_payments);
        } else {
            viewState.setContentShow();
            // Sorting runs before the adapter receives the list, so adapter positions follow date
            // order.
            Collections.sort(schedules, new ShedulesComparator());
            recyclerView.setAdapter(new ScheduleAdapter(getContext(), schedules));
        }

        return root;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_insurance_payments);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_insurance_schedule", null);
    }

    /**
     * Row 0 is the header; row p for p ≥ 1 shows the payment at index p - 1.
     */
    public static class ScheduleAdapter extends RecyclerView.Adapter {

        private final static int TYPE_HEADER = 0;
        private final static int TYPE_PAYMENT = 1;

        private final List<CreditApplication.SchedulePayment> schedules;
        private final LayoutInflater inflater;

        ScheduleAdapter(Context context, List<CreditApplication.SchedulePayment> schedules) {
            // With a null context both fields stay null, so getItemCount returns 0 and
            // onCreateViewHolder never runs with a null inflater.
            inflater = context == null ? null : LayoutInflater.from(context);
            this.schedules = context == null ? null : schedules;
        }

        @Override
        public int getItemCount() {
            // one extra row for the header
            return schedules == null || schedules.isEmpty() ? 0 : schedules.size() + 1;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    // The header holder carries no data, and onBindViewHolder leaves it untouched.
                    return new LoanScheduleAdapter.FakeHolder(
                            inflater.inflate(R.layout.loan_schedule_header, parent, false));
                default:
                    return new LoanScheduleAdapter.PlanPaymentHolder(
                            inflater.inflate(R.layout.loan_schedule_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int viewType = getItemViewType(position);

            switch (viewType) {
                case TYPE_PAYMENT:
                    // Example: with 3 payments the count is 4; position 3 binds schedules.get(2),
                    // and the last-row flag is true because 4 == 3 + 1.
                    CreditApplication.SchedulePayment schedule = schedules.get(position - 1);
                    ((LoanScheduleAdapter.PlanPaymentHolder) holder)
                            .setData(schedule.getDate(),
                                    schedule.getAmount(),
                                    Currency.RUB,
                                    getItemCount() == position + 1);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header, which matches the extra row counted in getItemCount.
            return position == 0 ? TYPE_HEADER : TYPE_PAYMENT;
        }
    }

    /**
     * Orders payments by their display-format dates; if either date fails to parse, the pair
     * counts as equal, so such entries are not moved relative to their neighbours by this
     * comparison.
     */
    private static class ShedulesComparator implements Comparator<CreditApplication.SchedulePayment> {

        @Override
        public int compare(CreditApplication.SchedulePayment schedule1, CreditApplication.SchedulePayment schedule2) {
            Date date1 = TimeUtils.parseViewDateFormat(schedule1.getDate());
            Date date2 = TimeUtils.parseViewDateFormat(schedule2.getDate());
            if (date1 != null && date2 != null) {
                // Explicit comparisons are used rather than subtracting the long times, which
                // could overflow when cast to the int result.
                if (date1.getTime() > date2.getTime()) {
                    return 1;
                } else if (date1.getTime() == date2.getTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    }
}
