/*
 * Lets the client pick days of the month for a regular payment: a click opens MonthDialog with the
 * current periodDays, and the result goes to the hosting fragment as target, with this view's id
 * as the request code so the fragment can tell which control asked.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.taltavia.faktura.multibank.ui.dialog.MonthDialog;

/**
 * The days of the month (1..31) of a regular payment; the choice opens in MonthDialog and comes back
 * to the screen (MonthDialog.IChooseMonthDaysListener) with this control's id as request code.
 */
public class MonthDaysControl extends DaysControl {

    public MonthDaysControl(Context context) {
        super(context);
    }

    public MonthDaysControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String dayName(int day) {
        // Days of the month are shown as plain numbers, so 5 becomes "5".
        return String.valueOf(day);
    }

    @Override
    public void onClick(View v) {
        if (fragment == null || fragment.getFragmentManager() == null) return;
        MonthDialog dialog = MonthDialog.newInstance(periodDays);
        dialog.setTargetFragment(fragment, getId());
        dialog.show(fragment.getFragmentManager(), "month_days");
    }
}
