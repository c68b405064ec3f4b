/*
 * Holds only the two row holders a schedule list uses: a plain header row and a payment row. The
 * private constructor means it is never created itself. The payment row builds its views in code
 * inside the itemView it is given, once per holder. setData refills those views on each bind.
 */
package ru.taltavia.faktura.multibank.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * Rows of a payment schedule (loan, insurance): the date and the sum of each payment.
 */
public class LoanScheduleAdapter {

    private LoanScheduleAdapter() {
    }

    /**
     * A row that only shows its view (the header of the schedule).
     */
    public static class FakeHolder extends RecyclerView.ViewHolder {
        public FakeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One planned payment: its date on the left, its sum on the right.
     */
    public static class PlanPaymentHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final TextView sum;
        private final View divider;

        public PlanPaymentHolder(View itemView) {
            super(itemView);
            // The cast requires itemView to be a ViewGroup. The row and the divider are appended
            // after anything the container already holds.
            ViewGroup container = (ViewGroup) itemView;
            LinearLayout row = new LinearLayout(itemView.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            date = new TextView(itemView.getContext());
            date.setTextSize(16);
            sum = new TextView(itemView.getContext());
            sum.setTextSize(16);
            // A width of 0 with weight 1 gives the date all the leftover width, which pushes the
            // sum to the right edge.
            row.addView(date, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(sum);
            container.addView(row);
            divider = new View(itemView.getContext());
            // Black at alpha 0x1F, a faint line one pixel high.
            divider.setBackgroundColor(0x1F000000);
            container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        public void setData(String dateText, Number amount, Currency currency, boolean last) {
            date.setText(dateText);
            // A null amount clears the sum. Otherwise the text is the formatted number, a space,
            // and then the currency from SumTextView.formatCurrency(currency, false).
            sum.setText(amount == null ? null
                    : NumberUtils.formatSum(amount.doubleValue()) + " " + SumTextView.formatCurrency(currency, false));
            // The last payment hides its divider, so the schedule does not end in a line.
            divider.setVisibility(last ? View.GONE : View.VISIBLE);
        }
    }
}
