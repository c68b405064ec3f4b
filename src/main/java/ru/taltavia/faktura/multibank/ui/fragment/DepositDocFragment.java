/*
 * Shows the common properties of a deposit application. For sending its printed form by email, it
 * names the id key according to the document's kind.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.DepositDoc;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application to open or close a deposit.
 */
public class DepositDocFragment extends AbstractDocFragment {

    public static Fragment newInstance(DepositDoc doc) {
        DepositDocFragment fragment = new DepositDocFragment();
        fragment.setArguments(createArguments(doc));
        return fragment;
    }

    @Override
    public void setDocViewData(Bundle data) {
        // Only the common properties are shown; the data bundle is not read.
        showCommonProps(null);
        viewState.setContentShow();
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        // DEPOSIT_CLOSE uses the close key, and any other kind is sent with the open key.
        return SendPrintedFormByEmailDialog.newInstance(
                doc.getKind() == Document.DocKind.DEPOSIT_CLOSE ? "depositCloseDocId" : "depositOpenDocId", doc.getId());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_deposit_doc_detail", null);
    }
}
