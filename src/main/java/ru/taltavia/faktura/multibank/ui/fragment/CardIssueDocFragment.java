/*
 * Shows an application to issue a card, on AbstractDocFragment. setDocViewData reads the
 * CardIssueDocView under SAVED_DOC_VIEW, shows the common props with its states and adds the
 * issuing bank. The view is saved under the same key, and the printed-form dialog is built from
 * the document's kind and id.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.freedoc.CardIssueDoc;
import ru.taltavia.faktura.multibank.model.CardIssueDocView;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application to issue a card: its states and the bank that issues the card.
 */
public class CardIssueDocFragment extends AbstractDocFragment {

    private CardIssueDocView docView;

    public static Fragment newInstance(CardIssueDoc doc) {
        CardIssueDocFragment fragment = new CardIssueDocFragment();
        fragment.setArguments(createArguments(doc));
        return fragment;
    }

    @Override
    public void setDocViewData(Bundle data) {
        // With null data or no view under the key, the common props are shown without states and
        // the bank row is left out.
        docView = data == null ? null : data.<CardIssueDocView>getParcelable(SAVED_DOC_VIEW);
        showCommonProps(docView == null ? null : docView.getStates());
        if (docView != null) {
            propsHelper.addPropsView(R.string.doc_bank, docView.getBank());
        }
        // Content is shown even when no view data came.
        viewState.setContentShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that setDocViewData reads.
        outState.putParcelable(SAVED_DOC_VIEW, docView);
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        return SendPrintedFormByEmailDialog.newInstance(doc.getKind(), doc.getId());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_issue_doc_detail", null);
    }
}
