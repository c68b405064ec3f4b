/*
 * Builds a one-field form for a free-form text document and turns it into a SendFreeDocRequest.
 * The two factories fill the same argument bundle in different ways: the first stores a type, a
 * bank, an ABS id string and a single-type flag, and the second stores a type taken from an Item
 * plus an offer id. Later, createRequest and setTitle tell the two cases apart only by whether the
 * offer-id key is present, so the factories and those methods must keep using the same keys. The
 * form is a heading with the type name, if there is one, followed by one memo box.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.SendFreeDocRequest;
import ru.taltavia.faktura.multibank.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.multibank.datamanager.NoValidFormException;
import ru.taltavia.faktura.multibank.model.Item;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * A free-form document to the bank: an application of the chosen type, or the answer to one of
 * the bank's documents. The client writes its text; the bank's answer comes back as a message.
 */
public class FreeDocActionFragment extends FormFragment {

    /**
     * Argument keys. The presence of OFFER_ID_KEY in the bundle is what marks the answer case in
     * createRequest and setTitle.
     */
    private static final String TYPE_ID_KEY = "free_doc_type_id";
    private static final String TYPE_NAME_KEY = "free_doc_type_name";
    private static final String BANK_ID_KEY = "free_doc_bank_id";
    private static final String ABS_ID_KEY = "free_doc_abs_id";
    private static final String SINGLE_TYPE_KEY = "free_doc_single_type";
    private static final String OFFER_ID_KEY = "free_doc_offer_id";

    /**
     * This factory never stores OFFER_ID_KEY, so a fragment built here always gets the
     * new-document title, and its request carries a null offer id.
     */
    public static Fragment newInstance(long typeId, String typeName, long bankId, String absId, boolean singleType) {
        FreeDocActionFragment fragment = new FreeDocActionFragment();
        Bundle args = new Bundle();
        args.putLong(TYPE_ID_KEY, typeId);
        args.putString(TYPE_NAME_KEY, typeName);
        args.putLong(BANK_ID_KEY, bankId);
        args.putString(ABS_ID_KEY, absId);
        args.putBoolean(SINGLE_TYPE_KEY, singleType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The answer to the bank's document freeDocId with the action the client chose.
     */
    public static Fragment newInstance(Item action, long freeDocId) {
        // The bank and ABS keys are left unset here, so createRequest passes null for both of them
        // in the answer case.
        FreeDocActionFragment fragment = new FreeDocActionFragment();
        Bundle args = new Bundle();
        args.putLong(TYPE_ID_KEY, action.getId());
        args.putString(TYPE_NAME_KEY, action.getName());
        args.putLong(OFFER_ID_KEY, freeDocId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // Everything the form needs came with the arguments.
        viewsState.setBtnText(R.string.free_doc_send);
    }

    @Override
    protected void createForm() throws NoPayAccountsException, NoValidFormException {
        // With an empty or missing type name, no heading is added and the form starts directly
        // with the text box.
        String typeName = getArguments().getString(TYPE_NAME_KEY);
        if (!TextUtils.isEmpty(typeName)) {
            formLayout.addText(typeName);
        }
        // This text box is the only input on the form, and its value reaches the request through
        // formLayout, which createRequest hands over whole.
        formLayout.addTextbox(Field.newMemo("comment", R.string.free_doc_text, 2000, true, (String) null));
    }

    @Override
    protected Request createRequest() {
        Bundle args = getArguments();
        // containsKey is checked because getLong returns 0 for an absent key, and a missing key
        // must become null rather than a zero id.
        Long offerId = args.containsKey(OFFER_ID_KEY) ? args.getLong(OFFER_ID_KEY) : null;
        Long bankId = args.containsKey(BANK_ID_KEY) ? args.getLong(BANK_ID_KEY) : null;
        String absId = args.getString(ABS_ID_KEY);
        // An empty or absent ABS id string gives null. Any other string is parsed with 0 passed as
        // the default, so "123" gives 123.
        Long abs = TextUtils.isEmpty(absId) ? null : NumberUtils.parseLong(absId, 0);
        // The type id is read with plain getLong, so both factories must have stored it.
        return new SendFreeDocRequest(false, offerId, args.getLong(TYPE_ID_KEY),
                bankId, abs, formLayout);
    }

    @Override
    public void setTitle() {
        setTitle(getArguments().containsKey(OFFER_ID_KEY) ? R.string.free_doc_answer_title : R.string.free_doc_new_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_dsf_action", null);
    }
}
