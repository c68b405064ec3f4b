/*
 * Shows an application to block or unblock a card: setDocViewData ignores the data bundle and
 * shows only AbstractDocFragment's common props without states. The printed-form dialog is built
 * from the document's kind and id.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.model.freedoc.CardLockDoc;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application to block or unblock a card.
 */
public class CardLockDocFragment extends AbstractDocFragment {

    public static Fragment newInstance(CardLockDoc doc) {
        CardLockDocFragment fragment = new CardLockDocFragment();
        fragment.setArguments(createArguments(doc));
        return fragment;
    }

    @Override
    public void setDocViewData(Bundle data) {
        // This document type has no states to show, hence null.
        showCommonProps(null);
        viewState.setContentShow();
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        return SendPrintedFormByEmailDialog.newInstance(doc.getKind(), doc.getId());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_lock_doc_detail", null);
    }
}
