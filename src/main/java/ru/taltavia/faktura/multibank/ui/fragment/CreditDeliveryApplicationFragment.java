/*
 * Shows the application's loan amount and two inputs, address and date, and sends them in a
 * DeliveryCreditApplicationRequest. newInstance carries only the application;
 * newInstanceFromVariants adds a set-main flag and the application and variant ids. With the flag
 * set, send first sends SetMainVariantRequest; MainVariantListener then clears the flag and calls
 * sendDelivery, so the two requests always go in that order. The flag lives in the arguments, so
 * the step survives recreation and is skipped after it has succeeded.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.DeliveryCreditApplicationRequest;
import ru.taltavia.faktura.multibank.api.datadroid.request.SetMainVariantRequest;
import ru.taltavia.faktura.multibank.model.CreditApplication;
import ru.taltavia.faktura.multibank.ui.PropsHelper;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * Delivery of a credit card the bank approved: the address and the date the client wants it
 * brought. When the chosen variant is not yet the main one, it is made main first.
 */
public class CreditDeliveryApplicationFragment extends DataDroidFragment {

    private static final String APPLICATION_KEY = "delivery_application";
    private static final String SET_MAIN_KEY = "delivery_set_main";
    private static final String APPLICATION_ID_KEY = "delivery_application_id";
    private static final String VARIANT_ID_KEY = "delivery_variant_id";

    private ViewState viewState;
    private EditText address;
    private EditText date;

    public static Fragment newInstance(CreditApplication application) {
        CreditDeliveryApplicationFragment fragment = new CreditDeliveryApplicationFragment();
        Bundle args = new Bundle();
        args.putParcelable(APPLICATION_KEY, application);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds to the bundle that newInstance made, so the application stays under APPLICATION_KEY
     * beside the ids.
     */
    public static Fragment newInstanceFromVariants(CreditApplication application, boolean setMainVariant,
                                                   long applicationId, long variantId) {
        Fragment fragment = newInstance(application);
        Bundle args = fragment.getArguments();
        args.putBoolean(SET_MAIN_KEY, setMainVariant);
        args.putLong(APPLICATION_ID_KEY, applicationId);
        args.putLong(VARIANT_ID_KEY, variantId);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // May be null when the arguments carry no application, and then no amount row is shown.
        CreditApplication application = getArguments().getParcelable(APPLICATION_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(R.string.credit_delivery_description);
        PropsHelper props = new PropsHelper((LinearLayout) root.findViewById(R.id.props));
        if (application != null) {
            // The currency is appended after a space only when formatCurrency returns text. When
            // it returns null, the row holds just the formatted sum.
            String currency = SumTextView.formatCurrency(application.getAnyCurrency(), false);
            props.addPropsView(R.string.loan_amount, NumberUtils.formatSum(application.getAnyAmount())
                    + (currency == null ? "" : " " + currency));
        }
        address = root.findViewById(R.id.frag_action_input);
        address.setVisibility(View.VISIBLE);
        address.setHint(R.string.credit_delivery_address);
        date = root.findViewById(R.id.frag_action_input_second);
        date.setVisibility(View.VISIBLE);
        date.setHint(R.string.credit_delivery_date);
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.credit_delivery_send);
        button.setOnClickListener(v -> send());
        return root;
    }

    private void send() {
        // Only the address is checked. It is trimmed first, so spaces alone count as empty. The
        // date is sent as typed, trimmed.
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            address.setError(getString(R.string.empty_field));
            return;
        }
        Bundle args = getArguments();
        // getBoolean gives false when the key is absent, so fragments made by newInstance go
        // straight to the delivery.
        if (args.getBoolean(SET_MAIN_KEY)) {
            sendRequest(new SetMainVariantRequest(args.getLong(APPLICATION_ID_KEY), args.getLong(VARIANT_ID_KEY))
                    .addListener(new MainVariantListener(this)));
        } else {
            sendDelivery();
        }
    }

    private void sendDelivery() {
        Bundle args = getArguments();
        CreditApplication application = args.getParcelable(APPLICATION_KEY);
        // APPLICATION_ID_KEY exists only in arguments from newInstanceFromVariants, and its long
        // is sent as text: 42 becomes "42". Otherwise the application's own id is used, which
        // needs the application to be present.
        String id = args.containsKey(APPLICATION_ID_KEY) ? String.valueOf(args.getLong(APPLICATION_ID_KEY))
                : application.getId();
        sendRequest(new DeliveryCreditApplicationRequest(id, true, address.getText().toString().trim(),
                date.getText().toString().trim()).addListener(new ConfirmationRequestListener(this)));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        setTitle(R.string.credit_delivery_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_credit_delivery", null);
    }

    /**
     * Once the variant is the main one, the delivery goes.
     */
    private static class MainVariantListener extends OverContentRequestListener<CreditDeliveryApplicationFragment> {

        MainVariantListener(CreditDeliveryApplicationFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // The flag is cleared before sending, so a later tap, for example after a failed
            // delivery, sends only the delivery and not the main-variant request again.
            fragment.getArguments().putBoolean(SET_MAIN_KEY, false);
            fragment.sendDelivery();
        }
    }
}
