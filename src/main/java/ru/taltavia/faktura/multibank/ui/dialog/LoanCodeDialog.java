/*
 * Lists each nested code of a LoanCode as a name and value row, built by PropsHelper inside a
 * detail layout, in a dialog without buttons.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.LoanCode;
import ru.taltavia.faktura.multibank.ui.PropsHelper;

public class LoanCodeDialog extends BaseAnalyticDialog {

    private static final String DETAIL_KEY = "detail_record_key";

    public static DialogFragment newInstance(LoanCode code) {
        DialogFragment f = new LoanCodeDialog();
        Bundle args = new Bundle();
        args.putParcelable(DETAIL_KEY, code);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be present, which newInstance ensures; the stored code itself may be
        // null.
        LoanCode detailRecord = getArguments().getParcelable(DETAIL_KEY);
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View content = LayoutInflater.from(context).inflate(R.layout.fragment_detail, null, false);
        LinearLayout propsView = (LinearLayout) content.findViewById(R.id.card_props);
        PropsHelper h = new PropsHelper(propsView);
        // A null record or a null code list leaves the props area empty.
        List<LoanCode> codes = detailRecord == null ? null : detailRecord.getCodes();
        if (codes != null) {
            for (LoanCode loanCode : codes) {
                h.addPropsView(loanCode.getName(), loanCode.getValue());
            }
        }
        builder.setView(content);
        // No buttons are added, so the dialog closes only by being cancelled.
        return builder.create();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }
}
