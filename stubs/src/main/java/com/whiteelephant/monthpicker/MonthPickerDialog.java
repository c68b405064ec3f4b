// Stand-in for com.whiteelephant MonthPickerDialog (library not served): a dialog with month and year wheels that returns the chosen month.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class MonthPickerDialog {

    public interface OnDateSetListener {
        /** @param selectedMonth 0 for January, as in {@link java.util.Calendar#MONTH} */
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private static final String[] MONTHS = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
    /**
     * Years run 50 either side of the opening year; the library's Builder sets the range with
     * setMinYear and setMaxYear, which this stub lacks.
     */
    private static final int YEARS_AROUND = 50;

    private final AlertDialog dialog;

    private MonthPickerDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private String title;

        /** Opens on the given year and month (month 0 is January). */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MonthPickerDialog build() {
            // Months are a wheel here, where the library shows them as a grid.
            final NumberPicker monthPicker = new NumberPicker(context);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(MONTHS.length - 1);
            monthPicker.setDisplayedValues(MONTHS);
            monthPicker.setValue(month);

            final NumberPicker yearPicker = new NumberPicker(context);
            yearPicker.setMinValue(year - YEARS_AROUND);
            yearPicker.setMaxValue(year + YEARS_AROUND);
            yearPicker.setValue(year);
            yearPicker.setWrapSelectorWheel(false);

            LinearLayout pickers = new LinearLayout(context);
            pickers.setOrientation(LinearLayout.HORIZONTAL);
            pickers.setGravity(Gravity.CENTER);
            pickers.addView(monthPicker);
            pickers.addView(yearPicker);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(pickers)
                    .setPositiveButton("ОК", (d, which) ->
                            listener.onDateSet(monthPicker.getValue(), yearPicker.getValue()))
                    .setNegativeButton("Отмена", null)
                    .create();
            return new MonthPickerDialog(dialog);
        }
    }
}
