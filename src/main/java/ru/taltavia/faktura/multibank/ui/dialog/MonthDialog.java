/*
 * Builds a 31-row multi-choice alert, pre-checked from the day numbers in the arguments, and hands
 * the checked days back to the target fragment. The checked array is the single store of the
 * choice: the list callback flips its entries, and the positive button reads them from index 0 up,
 * so the result is always ascending. The negative button sends nothing.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;

/**
 * Choice of days of the month (1..31) for a regular payment; the chosen days go to the target
 * fragment's IChooseMonthDaysListener.
 */
public class MonthDialog extends BaseAnalyticDialog {
    private static final String DAYS = "days";

    public interface IChooseMonthDaysListener {
        void onItemClick(int requestCode, ArrayList<Integer> days);
    }

    public static MonthDialog newInstance(ArrayList<Integer> selected) {
        MonthDialog dialog = new MonthDialog();
        Bundle args = new Bundle();
        args.putIntegerArrayList(DAYS, selected);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Integer> selected = getArguments() == null ? null : getArguments().getIntegerArrayList(DAYS);
        final String[] items = new String[31];
        final boolean[] checked = new boolean[31];
        for (int i = 0; i < 31; i++) {
            items[i] = String.valueOf(i + 1);
            // A day is pre-checked only if the passed list contains its number; for example,
            // selected [5, 31] checks indexes 4 and 30. A null list leaves every row unchecked.
            checked[i] = selected != null && selected.contains(i + 1);
        }
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(items, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.positive, (d, w) -> {
                    ArrayList<Integer> days = new ArrayList<>();
                    // Index i maps back to day i + 1, so checked rows 0 and 2 give [1, 3].
                    for (int i = 0; i < 31; i++) if (checked[i]) days.add(i + 1);
                    // Without an IChooseMonthDaysListener target, the choice is dropped without
                    // any message.
                    if (getTargetFragment() instanceof IChooseMonthDaysListener) {
                        ((IChooseMonthDaysListener) getTargetFragment()).onItemClick(getTargetRequestCode(), days);
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .create();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }
}
