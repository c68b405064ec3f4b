/*
 * Shows a multi-choice list built from the product types passed as arguments, with each row
 * checked from a stored preference. On confirmation it writes every row back to preferences and
 * then notifies the target fragment with a null Bundle. The preference key is the prefix plus the
 * type number, so getValueOfCheckbox reads exactly what the save loop writes. Cancel leaves the
 * preferences unchanged.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * Filter of the products list: one check box per product type that can be closed ("show closed
 * cards", ...). The choices are kept in the preferences and read with getValueOfCheckbox(type); the
 * target fragment is told through ISimpleDialogListener.
 */
public class ObjectsFilterDialog extends BaseAnalyticDialog {
    private static final String TYPES = "types";
    /**
     * Key prefix: type 3 is stored under this prefix followed by 3, and the save loop and
     * getValueOfCheckbox share it.
     */
    private static final String PREF_PREFIX = "objects_filter_checkbox_";

    public static ObjectsFilterDialog newInstance(int[] filterTypes) {
        ObjectsFilterDialog dialog = new ObjectsFilterDialog();
        Bundle args = new Bundle();
        args.putIntArray(TYPES, filterTypes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Whether the closed products of the given type are shown; off until the user turns it on.
     */
    public static boolean getValueOfCheckbox(int type) {
        return FakturaApp.getPrefs().getBoolean(PREF_PREFIX + type, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] types = getArguments() == null ? null : getArguments().getIntArray(TYPES);
        // No types in the arguments gives an empty list with only the buttons.
        final int count = types == null ? 0 : types.length;
        String[] items = new String[count];
        final boolean[] checked = new boolean[count];
        String[] names = getResources().getStringArray(R.array.objects_filter_types);
        for (int i = 0; i < count; i++) {
            // The row label is the type's entry in the string array. A type past the array's end
            // falls back to the last name; for example, with 4 names, type 7 shows names[3].
            items[i] = types[i] < names.length ? names[types[i]] : names[names.length - 1];
            checked[i] = getValueOfCheckbox(types[i]);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.objects_filter_title)
                .setMultiChoiceItems(items, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.positive, (d, w) -> {
                    // Every shown type is written, checked or not, so unchecking a row clears a
                    // previously stored true.
                    for (int i = 0; i < count; i++) {
                        FakturaApp.getPrefs().edit().putBoolean(PREF_PREFIX + types[i], checked[i]).apply();
                    }
                    // The target gets no data in the Bundle; the flags themselves travel only
                    // through preferences.
                    if (getTargetFragment() instanceof ISimpleDialogListener) {
                        ((ISimpleDialogListener) getTargetFragment()).onPositiveButtonClicked(getTargetRequestCode(), null);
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
