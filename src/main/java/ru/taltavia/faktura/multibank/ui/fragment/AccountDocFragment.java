/*
 * Account document screen: it lays out only the common rows, taken from the document's own state,
 * and never reads the loaded bundle. The printed-form dialog gets a parameter name chosen by kind
 * plus the document id: ACCOUNT_CLOSE documents use the close key, and every other kind uses the
 * open key.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.AccountDoc;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application to open or close an account.
 */
public class AccountDocFragment extends AbstractDocFragment {

    public static Fragment newInstance(AccountDoc doc) {
        AccountDocFragment fragment = new AccountDocFragment();
        fragment.setArguments(createArguments(doc));
        return fragment;
    }

    @Override
    public void setDocViewData(Bundle data) {
        showCommonProps(null);
        viewState.setContentShow();
    }

    @Override
    public DialogFragment createSendPrintedFormDialog() {
        return SendPrintedFormByEmailDialog.newInstance(
                doc.getKind() == Document.DocKind.ACCOUNT_CLOSE ? "accountCloseDocId" : "accountOpenDocId", doc.getId());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_account_doc_detail", null);
    }
}
