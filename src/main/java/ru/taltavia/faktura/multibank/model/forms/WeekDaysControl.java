/*
 * Lets the client tick weekdays in a multi-choice dialog listed Monday first while storing
 * Calendar's day numbers; the positive button rebuilds periodDays from the ticks, and the negative
 * button keeps the old days.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import ru.taltavia.faktura.multibank.R;

/**
 * The days of the week of a regular payment, as Calendar's day numbers (Sunday = 1).
 */
public class WeekDaysControl extends DaysControl {
    private static final int[] ORDER = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    public WeekDaysControl(Context context) {
        super(context);
    }

    public WeekDaysControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String dayName(int day) {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        // getShortWeekdays is indexed by Calendar day and leaves slot 0 unused, so day 2 gives
        // Monday's short name; numbers out of range are shown as digits.
        return day > 0 && day < names.length ? names[day] : String.valueOf(day);
    }

    @Override
    public void onClick(View v) {
        String[] names = new String[ORDER.length];
        boolean[] checked = new boolean[ORDER.length];
        for (int i = 0; i < ORDER.length; i++) {
            names[i] = DateFormatSymbols.getInstance().getWeekdays()[ORDER[i]];
            checked[i] = periodDays.contains(ORDER[i]);
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.positive, (d, w) -> {
                    ArrayList<Integer> days = new ArrayList<>();
                    // Days are collected in ORDER, so ticking Sunday and Monday gives [2, 1].
                    for (int i = 0; i < ORDER.length; i++) if (checked[i]) days.add(ORDER[i]);
                    setPeriodDays(days);
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }
}
