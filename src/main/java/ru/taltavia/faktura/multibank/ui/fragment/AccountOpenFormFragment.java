/*
 * A form with a title, an agreement checkbox when the arguments ask for one, and a submit button;
 * there is nothing to load, so requestData is empty. Submitting builds an OpenProductRequest for
 * the product id from the arguments and sends it with OpenedListener. OpenedListener then shows a
 * confirmation dialog and leaves the screen.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;

import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.OpenProductRequest;
import ru.taltavia.faktura.multibank.model.forms.Field;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * The order to open an account of the chosen product; with showConditions the client first agrees
 * to the product's conditions.
 */
public class AccountOpenFormFragment extends FormFragment {
    private static final String PRODUCT_ID = "product_id";
    private static final String SHOW_CONDITIONS = "show_conditions";

    public static AccountOpenFormFragment newInstance(long productId, boolean showConditions) {
        AccountOpenFormFragment fragment = new AccountOpenFormFragment();
        Bundle args = new Bundle();
        args.putLong(PRODUCT_ID, productId);
        args.putBoolean(SHOW_CONDITIONS, showConditions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestData(Bundle savedInstanceState) {
        // Nothing to load: the product was chosen in the list.
    }

    @Override
    protected void createForm() {
        formLayout.addTitle(R.string.open_account_title);
        // requireArguments throws if the fragment was created without arguments; newInstance
        // always sets them.
        if (requireArguments().getBoolean(SHOW_CONDITIONS)) {
            formLayout.addCheckbox(Field.newAgreement(getString(R.string.open_product_agreement), null), this);
        }
        // The submit button's text is set after the fields are added.
        viewsState.setBtnText(R.string.open_account);
    }

    @Override
    protected Request createRequest() {
        // Returns null while requestList has entries; sendActionRequest then sends nothing.
        if (!requestList.isEmpty()) return null;
        return OpenProductRequest.account(requireArguments().getLong(PRODUCT_ID));
    }

    @Override
    public void sendActionRequest() {
        Request request = createRequest();
        // A null request means the tap has no effect at all.
        if (request != null) {
            sendRequest(request.addListener(new OpenedListener(this)));
        }
    }

    @Override
    public void setTitle() {
        setTitle(R.string.open_account_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_open_account_form", "products");
    }

    /** Tells that the order went to the bank and goes back to the products. */
    static class OpenedListener extends OverContentRequestListener<FormFragment> {
        OpenedListener(FormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The message is shown on the fragment's activity before the fragment goes back.
            SimpleDialogFragment.createBuilder(fragment.getLifecycleActivity()).setMessage(R.string.open_product_sent).show();
            fragment.onBackPressed();
        }
    }
}
