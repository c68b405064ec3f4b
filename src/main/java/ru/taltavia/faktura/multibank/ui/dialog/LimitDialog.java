/*
 * Shows the figures of one card limit period: a title from the period code, up to four sum rows
 * (spent, set, remaining, maximum) that are hidden when their value is missing, and an OK button.
 * Null amounts are left out of the arguments, so containsKey later tells which rows to show.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.CardSecurity;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;

public class LimitDialog extends BaseAnalyticDialog {

    private static final String PERIOD_CODE = "period_code";
    private static final String CURRENT_LIMIT = "current";
    private static final String SET_LIMIT = "set";
    private static final String MAX_LIMIT = "max";
    private static final String POSTFIX = "postfix";
    private static final String ROUND_DECIMALS = "rd";

    public static DialogFragment newInstance(String periodCode, Double current, Double set, Double max, String postfix, int roundDecimals) {
        DialogFragment f = new LimitDialog();
        Bundle args = new Bundle();
        args.putString(PERIOD_CODE, periodCode);
        // A null amount adds no key, which later hides the matching row.
        if (current != null) args.putDouble(CURRENT_LIMIT, current);
        if (set != null) args.putDouble(SET_LIMIT, set);
        if (max != null) args.putDouble(MAX_LIMIT, max);
        args.putString(POSTFIX, postfix);
        args.putInt(ROUND_DECIMALS, roundDecimals);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_limit_detail, null, false);

        // Without arguments, every row keeps its layout defaults.
        if (args != null) {
            // An unknown code gives null, leaving the layout's title and the hint unset.
            CardSecurity.Period p = CardSecurity.Period.getPeriod(args.getString(PERIOD_CODE));
            if (p != null) {
                ((TextView) content.findViewById(R.id.title)).setText(p.getFullName());
            }
            String postfix = args.getString(POSTFIX);
            int roundDecimals = args.getInt(ROUND_DECIMALS);
            // Counts the rows shown; the hint is filled only when at least one row appears.
            int count = 0;

            if (args.containsKey(CURRENT_LIMIT)) {
                ((SumTextView) content.findViewById(R.id.spent_sum))
                        .setSum(args.getDouble(CURRENT_LIMIT), postfix, roundDecimals);
                ++count;
            } else {
                content.findViewById(R.id.spent).setVisibility(View.GONE);
            }
            if (args.containsKey(SET_LIMIT)) {
                ((SumTextView) content.findViewById(R.id.set_sum))
                        .setSum(args.getDouble(SET_LIMIT), postfix, roundDecimals);
                ++count;
            } else {
                content.findViewById(R.id.set).setVisibility(View.GONE);
            }
            // Remaining equals set minus spent, floored at zero: set 10000 and spent 3000 show
            // 7000, and spent 12500 shows 0 rather than -2500.
            if (args.containsKey(CURRENT_LIMIT) && args.containsKey(SET_LIMIT)) {
                ((SumTextView) content.findViewById(R.id.left_sum))
                        .setSum(Math.max(0, args.getDouble(SET_LIMIT) - args.getDouble(CURRENT_LIMIT)), postfix, roundDecimals);
                ++count;
            } else {
                content.findViewById(R.id.left).setVisibility(View.GONE);
            }
            if (args.containsKey(MAX_LIMIT)) {
                ((SumTextView) content.findViewById(R.id.max_sum))
                        .setSum(args.getDouble(MAX_LIMIT), postfix, roundDecimals);
                ++count;
            } else {
                content.findViewById(R.id.max).setVisibility(View.GONE);
            }

            // Needs both a visible row and a known period, since the hint text comes from the
            // period name.
            if (count > 0 && p != null) {
                ((TextView) content.findViewById(R.id.hint)).setText(
                        String.format("%s:", p.getName(context)));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(content);
        // A null listener leaves the button to just dismiss the dialog.
        builder.setPositiveButton(R.string.positive, null);
        return builder.create();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }
}
