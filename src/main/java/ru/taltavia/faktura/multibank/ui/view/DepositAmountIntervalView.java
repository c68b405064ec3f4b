package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.DepositProductTerm;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * Rates of a deposit by period: one line "period — rate" per period, under an optional title.
 */
public class DepositAmountIntervalView extends LinearLayout {
    public DepositAmountIntervalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DepositAmountIntervalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param title       the title above the lines, or null
     * @param currency    currency of the deposit
     * @param periods     the periods with their rates
     * @param emptyPeriod the text of a period without a fixed term (a floating one)
     */
    public void setAmountInterval(String title, Currency currency, List<DepositProductTerm.Period> periods,
                                  int emptyPeriod) {
        removeAllViews();
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            addView(titleView);
        }
        if (periods == null) return;
        for (DepositProductTerm.Period period : periods) {
            TextView line = new TextView(getContext());
            String name = period.isEmptyPeriod() ? getContext().getString(emptyPeriod) : period.getPeriod(getContext());
            line.setText(name + " — " + NumberUtils.formatPercent(period.getRate()));
            addView(line);
        }
    }
}
