/*
 * Reads a FreeDoc from the arguments and lists its actions' names as a plain item dialog. The
 * tapped Item goes back to the FreeDocDetailFragment that newInstance set as target with request
 * code 0. Tapping an item closes the dialog, and there are no buttons.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.freedoc.FreeDoc;
import ru.taltavia.faktura.multibank.ui.fragment.FreeDocDetailFragment;

/**
 * The list of answers to an offer (the document's actions); the chosen one goes back to the document
 * screen.
 */
public class OfferActionPopup extends BaseAnalyticDialog {
    private static final String DOC = "doc";

    public static OfferActionPopup newInstance(FreeDoc freeDoc, FreeDocDetailFragment fragment) {
        OfferActionPopup popup = new OfferActionPopup();
        Bundle args = new Bundle();
        args.putParcelable(DOC, freeDoc);
        popup.setArguments(args);
        popup.setTargetFragment(fragment, 0);
        return popup;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FreeDoc freeDoc = getArguments().getParcelable(DOC);
        // A missing document or a missing action list yields an empty list instead of an
        // exception.
        final List<Item> actions = freeDoc == null || freeDoc.getActions() == null
                ? new ArrayList<>() : freeDoc.getActions();
        // names[i] is built from actions[i], so the index "which" passed to the click listener
        // picks the same Item that was shown.
        String[] names = new String[actions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = actions.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> {
                    // A target of any other type makes the tap only close the dialog.
                    if (getTargetFragment() instanceof FreeDocDetailFragment) {
                        ((FreeDocDetailFragment) getTargetFragment()).onActionClick(actions.get(which));
                    }
                })
                .create();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return false;
    }
}
