/*
 * Shows a loan's repayment schedule as a list, asking the server for it only when no schedule
 * survived in the saved state. onCreate reads the loan and any saved schedule, and onCreateView
 * then either requests the schedule or shows it. ScheduleListener stores the reply in the schedule
 * field and calls showSchedule. showSchedule installs a ScheduleAdapter that reads that same
 * field, so there is no second copy to keep in step. The repeat button runs the request again.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoanScheduleRequest;
import ru.taltavia.faktura.multibank.model.Loan;
import ru.taltavia.faktura.multibank.model.LoanSchedulePayment;
import ru.taltavia.faktura.multibank.ui.dialog.DetailSchedulePaymentDialog;
import ru.taltavia.faktura.multibank.ui.fragment.product_detali_fragment.ProductDetailFragment;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * The payment schedule of the loan in the arguments, asked from the server; a payment opens its
 * breakdown.
 */
public class LoanScheduleFragment extends DataDroidFragment {

    private static final String SCHEDULE_KEY = "schedule_key";

    private ViewState viewState;
    private RecyclerView recyclerView;
    /**
     * Null means not loaded yet and triggers a request; an empty list means loaded with no
     * payments. The list is written to the saved state, so rotation does not refetch it.
     */
    private ArrayList<LoanSchedulePayment> schedule;
    private Loan loan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loan = ProductDetailFragment.getLoan(getArguments());
        if (savedInstanceState != null) {
            schedule = savedInstanceState.getParcelableArrayList(SCHEDULE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler, container, false);
        viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_loan_schedule);
        viewState.getRepeatBtn().setOnClickListener(v -> requestSchedule());
        recyclerView = (RecyclerView) viewState.getContent();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // After recreation, a saved list is shown straight away without a new request.
        if (schedule == null) {
            requestSchedule();
        } else {
            showSchedule();
        }
        return root;
    }

    private void requestSchedule() {
        // Without a loan there is no product id to ask for, so the empty state is shown instead of
        // progress.
        if (loan == null) {
            viewState.setEmptyShow(R.string.no_payments);
            return;
        }
        viewState.setProgressShow();
        sendRequest(new LoanScheduleRequest(loan.getProductId()).addListener(new ScheduleListener(this)));
    }

    private void showSchedule() {
        // A null list and an empty list both end in the empty state with the no-payments text.
        if (schedule == null || schedule.isEmpty()) {
            viewState.setEmptyShow(R.string.no_payments);
            return;
        }
        // A new adapter is made on every show, and it reads schedule directly, so the latest reply
        // is always what gets bound.
        recyclerView.setAdapter(new ScheduleAdapter());
        viewState.setContentShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SCHEDULE_KEY, schedule);
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.loan_schedule_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_loan_schedule", null);
    }

    private class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_item_two_text, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoanSchedulePayment payment = schedule.get(position);
            TextView title = holder.itemView.findViewById(R.id.frag_item_title);
            TextView value = holder.itemView.findViewById(R.id.frag_item_value);
            title.setText(payment.getDate());
            String sum = NumberUtils.formatSum(payment.getAmount());
            // When the loan has a currency, its display code follows the formatted sum after a
            // space; otherwise the bare sum is shown.
            value.setText(loan.getCurrency() == null ? sum : sum + " " + loan.getCurrency().getDisplayCode());
            // Payments already made are dimmed.
            holder.itemView.setAlpha(payment.isActual() ? 1f : 0.5f);
            // The position is read again at click time through getAdapterPosition, so the dialog
            // opens whichever payment sits at that row when it is tapped.
            holder.itemView.setOnClickListener(v ->
                    showDialog(DetailSchedulePaymentDialog.newInstance(schedule.get(holder.getAdapterPosition()))));
        }

        @Override
        public int getItemCount() {
            // The adapter is only installed by showSchedule for a non-empty list, so schedule is
            // not null here.
            return schedule.size();
        }
    }

    private static class ScheduleListener extends InsteadOfContentRequestListener<LoanScheduleFragment> {

        ScheduleListener(LoanScheduleFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The list is read under the request's BUNDLE_SCHEDULE key. If it is missing, schedule
            // becomes null and showSchedule shows the empty state.
            fragment.schedule = bundle.getParcelableArrayList(LoanScheduleRequest.BUNDLE_SCHEDULE);
            fragment.showSchedule();
        }
    }
}
