/*
 * Shows a fixed description, a memo box for the wanted document and an e-mail box, then sends the
 * whole form as an OrderBankDocumentRequest. Nothing is loaded beforehand: requestData only sets
 * the button text.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.OrderBankDocumentRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * An order for a document from the bank (a reference, a certificate, a statement): which document
 * and for what, and where to send it by e-mail.
 */
public class GetBankDocumentFragment extends FormFragment {

    @Override
    protected void requestData(Bundle savedInstanceState) {
        viewsState.setBtnText(R.string.bank_document_order);
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        formLayout.addText(getString(R.string.bank_document_description));
        // The memo box takes the name of the document being ordered and has 500 as its limit
        // argument; the e-mail box below passes 0 in the same position.
        formLayout.addTextbox(Field.newMemo("document", R.string.bank_document_name, 500, true, (String) null));
        formLayout.addTextbox(Field.newTextbox("email", R.string.bank_document_email, 0, null));
    }

    @Override
    protected Request createRequest() {
        // The request receives the whole layout rather than single values, so every field added in
        // createForm travels with it.
        return new OrderBankDocumentRequest(formLayout);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.bank_document_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_get_bank_document", null);
    }
}
