/*
 * Keeps the chosen days as a sorted list of numbers. It shows them joined with ", " through the
 * subclass's dayName and sends them joined with "," alone. Every setter goes through
 * setPeriodDays, which copies and sorts the list, refreshes the text and defValue, clears the
 * error and fires the change event.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A field holding chosen days (of the week or of the month) of a regular payment; the value is
 * the days separated by commas.
 */
public abstract class DaysControl extends ClickableTextboxControl {
    protected ArrayList<Integer> periodDays = new ArrayList<>();

    public DaysControl(Context context) {
        super(context);
    }

    public DaysControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract String dayName(int day);

    public ArrayList<Integer> getPeriodDays() {
        return periodDays;
    }

    public void setPeriodDays(ArrayList<Integer> days) {
        // The copy keeps later changes to the caller's list out of the control; null becomes an
        // empty list.
        periodDays = days == null ? new ArrayList<>() : new ArrayList<>(days);
        // Duplicates are kept: "3,1,3" gives the value "1,3,3".
        Collections.sort(periodDays);
        StringBuilder text = new StringBuilder();
        for (int day : periodDays) {
            if (text.length() > 0) text.append(", ");
            text.append(dayName(day));
        }
        value.setText(text.toString());
        defValue = getValue();
        hideError();
        onChangeEvent();
    }

    /**
     * Without chosen days the day of the given date is taken.
     */
    public void setCalendarDay(int day) {
        if (periodDays.isEmpty()) {
            ArrayList<Integer> days = new ArrayList<>();
            days.add(day);
            setPeriodDays(days);
        }
    }

    @Override
    public void setDefValue(String def) {
        if (TextUtils.isEmpty(def)) return;
        ArrayList<Integer> days = new ArrayList<>();
        // Parts that are not integers are dropped, so "5, x,2" gives days 2 and 5. An empty def
        // leaves the current days untouched.
        for (String part : def.split(",")) {
            try {
                days.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not a day
            }
        }
        setPeriodDays(days);
    }

    @Override
    public String getValue() {
        return TextUtils.join(",", periodDays);
    }

    @Override
    public boolean validate() {
        // Required whenever the control is visible, whatever its validators say.
        if (getVisibility() == VISIBLE && periodDays.isEmpty()) {
            showError(Validator.getRequiredMessage(null, getContext()));
            return false;
        }
        hideError();
        return true;
    }
}
