/*
 * Shows an application to reissue a card: setDocViewData ignores the data bundle and shows only
 * the common props without states. The printed-form dialog gets a fixed kind string and the
 * document's id.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.model.CardReissueDoc;
import ru.taltavia.faktura.multibank.ui.dialog.SendPrintedFormByEmailDialog;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Details of an application to reissue a card.
 */
public class CardReissueDocFragment extends AbstractDocFragment {

    public static Fragment newInstance(CardReissueDoc doc) {
        CardReissueDocFragment fragment = new CardReissueDocFragment();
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
        // Passes the fixed "cardReissueDocId" string where the other document screens pass
        // doc.getKind().
        return SendPrintedFormByEmailDialog.newInstance("cardReissueDocId", doc.getId());
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_card_reissue_doc_detail", null);
    }
}
