/*
 * Edits or creates a phone auto-payment and saves it through a request. newInstance stores the
 * auto-payment (null for a new one) and a first flag in the arguments, and makes the list host the
 * target fragment. onCreateView fills the two inputs, save() validates them and sends
 * SavePhoneAutoPayRequest, and SaveListener closes the form and asks the host to reload.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.OverContentRequestListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SavePhoneAutoPayRequest;
import ru.taltavia.faktura.multibank.model.PhoneAutoPay;
import ru.taltavia.faktura.multibank.ui.view.ViewState;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

/**
 * A new phone auto-payment, or the one to change: the phone number and the amount it is topped up
 * with. Saving reloads the list it came from.
 */
public class PhoneAutoPaymentFormFragment extends DataDroidFragment {

    private static final String AUTO_PAY_KEY = "phone_auto_pay";
    private static final String FIRST_KEY = "phone_auto_pay_first";

    private ViewState viewState;
    private EditText phoneInput;
    private EditText amountInput;
    private PhoneAutoPay autoPay;

    public static Fragment newInstance(PhoneAutoPay autoPay, ListHost host, boolean first) {
        PhoneAutoPaymentFormFragment fragment = new PhoneAutoPaymentFormFragment();
        Bundle args = new Bundle();
        args.putParcelable(AUTO_PAY_KEY, autoPay);
        args.putBoolean(FIRST_KEY, first);
        fragment.setArguments(args);
        // Only a host that is a Fragment can become the target; any other host is never called
        // back.
        if (host instanceof Fragment) {
            fragment.setTargetFragment((Fragment) host, 42);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null for a new auto-payment; save() then sends a null id.
        autoPay = getArguments().getParcelable(AUTO_PAY_KEY);
        View root = inflater.inflate(R.layout.frag_product_action, container, false);
        viewState = new ViewState(root, savedInstanceState, false);
        ((TextView) root.findViewById(R.id.frag_action_description)).setText(
                getArguments().getBoolean(FIRST_KEY) ? R.string.auto_pay_first_description : R.string.auto_pay_description);
        phoneInput = root.findViewById(R.id.frag_action_input);
        phoneInput.setVisibility(View.VISIBLE);
        phoneInput.setHint(R.string.auto_pay_phone);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        amountInput = root.findViewById(R.id.frag_action_input_second);
        amountInput.setVisibility(View.VISIBLE);
        amountInput.setHint(R.string.auto_pay_amount);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The fields are prefilled only on first creation, so text the views restore after a
        // recreation is not overwritten.
        if (autoPay != null && savedInstanceState == null) {
            phoneInput.setText(autoPay.getPhoneNumber());
            if (autoPay.getAmount() != null) {
                amountInput.setText(NumberUtils.formatSum(autoPay.getAmount()));
            }
        }
        TextView button = root.findViewById(R.id.frag_action_button);
        button.setText(R.string.auto_pay_save);
        button.setOnClickListener(v -> save());
        return root;
    }

    private void save() {
        // Only digits and plus signs are kept, and at least ten digits are needed. "+7 (912)
        // 345-67-89" becomes "+79123456789", eleven digits, and passes; "345-67-89" gives seven
        // and is refused.
        String phone = phoneInput.getText().toString().replaceAll("[^0-9+]", "");
        if (phone.replace("+", "").length() < 10) {
            phoneInput.setError(getString(R.string.auto_pay_phone_error));
            return;
        }
        // A comma is accepted as the decimal separator and ordinary spaces as grouping, so "1
        // 250,50" becomes "1250.50", that is 1250.5. An empty field counts as 0 and, like any
        // value at or below zero, is refused.
        String amountText = amountInput.getText().toString().replace(',', '.').replace(" ", "").trim();
        double amount = TextUtils.isEmpty(amountText) ? 0 : NumberUtils.parseDouble(amountText, 0);
        if (amount <= 0) {
            amountInput.setError(getString(R.string.auto_pay_amount_error));
            return;
        }
        sendRequest(new SavePhoneAutoPayRequest(autoPay == null ? null : autoPay.getId(), phone, amount)
                .addListener(new SaveListener(this)));
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void setTitle() {
        // Reads the arguments rather than the autoPay field, which is set only in onCreateView.
        setTitle(getArguments() != null && getArguments().getParcelable(AUTO_PAY_KEY) != null
                ? R.string.auto_pay_edit_title : R.string.auto_pay_new_title);
    }

    @Override
    public void onScreenView() {
        Analytics.onScreenView("screen_auto_payment_form", null);
    }

    /**
     * The list of auto-payments this form was opened from.
     */
    public interface ListHost {
        /**
         * Called with true after a successful save to reload the list.
         */
        void requestInfo(boolean showProgress);
    }

    private static class SaveListener extends OverContentRequestListener<PhoneAutoPaymentFormFragment> {

        SaveListener(PhoneAutoPaymentFormFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            if (fragment.getLifecycleActivity() != null) {
                UiUtils.hideKeyboard(fragment.getLifecycleActivity());
            }
            // The target is read before onBackPressed leaves the form, and the host is asked to
            // reload only after the form has gone.
            Fragment target = fragment.getTargetFragment();
            fragment.onBackPressed();
            if (target instanceof ListHost) {
                ((ListHost) target).requestInfo(true);
            }
        }
    }
}
