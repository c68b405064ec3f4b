/*
 * Shows the breakdown of one loan schedule payment as label–value rows, which PropsHelper adds to
 * the card area of a shared detail layout. The payment arrives as a Parcelable in the arguments.
 * Amounts are formatted with NumberUtils.formatSum. For one app flavour, a missing early-repayment
 * value is filled from the charges amount before the rows are added.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.LoanSchedulePayment;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class DetailSchedulePaymentDialog extends BaseAnalyticDialog {

    /**
     * Argument key for the LoanSchedulePayment parcel written by newInstance.
     */
    private static final String DETAIL_SCHEDULE_PAYMENT_KEY = "detail_schedule_payment_key";

    public static DetailSchedulePaymentDialog newInstance(LoanSchedulePayment schedulePayment) {
        DetailSchedulePaymentDialog fragment = new DetailSchedulePaymentDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DETAIL_SCHEDULE_PAYMENT_KEY, schedulePayment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Arguments must come from newInstance; there is no fallback if the parcel is absent.
        LoanSchedulePayment schedulePayment = args.getParcelable(DETAIL_SCHEDULE_PAYMENT_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());

        final View view = getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_detail, null, false);

        LinearLayout cardLayout = view.findViewById(R.id.card_props);
        PropsHelper helper = new PropsHelper(cardLayout);

        helper.addPropsView(R.string.loans_schedule_date, schedulePayment.getDate());
        helper.addPropsView(R.string.loans_schedule_sum, NumberUtils.formatSum(schedulePayment.getAmount()));
        helper.addPropsView(R.string.loans_schedule_detail_principal_amount, NumberUtils.formatSum(schedulePayment.getPrincipalAmount()));
        helper.addPropsView(R.string.loans_schedule_detail_interest_amount, NumberUtils.formatSum(schedulePayment.getInterestAmount()));
        Double chargesAmount = schedulePayment.getChargesAmount();
        Double earlyRepayment = schedulePayment.getEarlyRepaymentAmount();

        // Applies only when FakturaApp.isNordea() is true and there is no early-repayment amount.
        // Charges are then always cleared, and an actual payment shows its charges as early
        // repayment instead. Example: charges 500.0 on an actual payment gives early repayment
        // 500.0 and no charges; on a non-actual payment both are null.
        if (FakturaApp.isNordea() && earlyRepayment == null) {
            if (schedulePayment.isActual()) {
                earlyRepayment = chargesAmount;
            }
            chargesAmount = null;
        }

        helper.addPropsView(R.string.loans_schedule_detail_charges_amount, NumberUtils.formatSum(chargesAmount));
        helper.addPropsView(R.string.loans_schedule_detail_early_payment, NumberUtils.formatSum(earlyRepayment));
        helper.addPropsView(R.string.loans_schedule_detail_final_balance, NumberUtils.formatSum(schedulePayment.getFinalBalance()));
        // No buttons are added, so the dialog is closed only by the usual cancel gestures.
        builder.setView(view);
        return builder.create();
    }

    @Override
    protected String getHostFragmentName() {
        // Fixed host name handed to the base class in place of its own lookup.
        return "LoanScheduleFragment";
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        // Returns false; this dialog has no buttons and sends no click events of its own.
        return false;
    }
}
