/*
 * Asks for a template name and, once it validates, sends a request that saves the order from the
 * arguments as a template with that name. The request goes out through the target fragment, cast
 * to DataDroidFragment. If that fragment implements CreatedTemplateListener, it supplies the
 * request listener. Otherwise a default listener pushes a ConfirmedPaymentFragment built from the
 * response bundle. The positive button gets its handler in onStart, so an invalid name leaves the
 * dialog open.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.listener.ProgressDialogListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SaveTemplateByOrderIdRequest;
import ru.taltavia.faktura.multibank.model.forms.TextboxControl;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.ui.fragment.confirmed_payment_fragment.ConfirmedPaymentFragment;
import ru.taltavia.faktura.multibank.ui.view.ProgressDialogViewState;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class CreateTemplateNameDialog extends BaseAnalyticDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Argument key for the order id written by newInstance and read in onClick.
     */
    private static final String ORDER_ID = "create_template_name_dialog_order_id";

    /**
     * Name input bound in onCreateDialog. onClick and getTextAnalytics use it, so they depend on
     * the dialog having been created.
     */
    private TextboxControl createdTemplateName;

    public static DialogFragment newInstance(long orderId, DataDroidFragment targetFragment) {
        DialogFragment fragment = new CreateTemplateNameDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(ORDER_ID, orderId);
        fragment.setArguments(bundle);
        // The target fragment is later used both to look up the listener and to send the request.
        fragment.setTargetFragment(targetFragment, 42);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.save_as_template);
        // The listener is deliberately null here. AlertDialog's built-in button handling dismisses
        // on every click, so the real handler is attached in onStart to allow validation to keep
        // the dialog open.
        builder.setPositiveButton(R.string.positive, null);
        builder.setNegativeButton(R.string.negative, (dialog, which) -> {
            sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
            dismiss();
        });
        View view = View.inflate(context, R.layout.dialog_enter_template_name, null);
        createdTemplateName = view.findViewById(R.id.created_template_name);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the soft keyboard hidden when the dialog first appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // super.onStart() has shown the dialog by this point, so its positive button exists; the
        // null checks cover a dialog that was never created.
        Button button = (dialog == null) ? null : dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's send action takes the same path as the positive button; returning false
        // leaves default editor handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClick(null);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // trim() runs before validate() and getValue(), so validation and the saved name both see
        // the trimmed value.
        createdTemplateName.trim();
        // On failed validation nothing else happens and the dialog stays open for correction.
        if (createdTemplateName.validate()) {
            // A null target passes this cast. A target that is not a DataDroidFragment throws
            // ClassCastException.
            DataDroidFragment targetFragment = (DataDroidFragment) getTargetFragment();
            Bundle arguments = getArguments();
            if (arguments != null) {
                Request request = new SaveTemplateByOrderIdRequest(arguments.getLong(ORDER_ID),
                        createdTemplateName.getValue());
                ProgressDialogViewState progressState = new ProgressDialogViewState(getLifecycleActivity());
                // A null target fails instanceof, so it falls to the default listener.
                if (targetFragment instanceof CreatedTemplateListener) {
                    CreatedTemplateListener listener = (CreatedTemplateListener) targetFragment;
                    request.addListener(listener.getRequestListener(progressState));
                } else {
                    request.addListener(new ProgressDialogListener<DataDroidFragment>(targetFragment, progressState) {
                        @Override
                        public void setBundle(@NonNull final Bundle bundle) {
                            // 'fragment' is the target passed to the listener's constructor; the
                            // result bundle becomes a new confirmed-payment screen on its back
                            // stack.
                            fragment.addToBackStack(ConfirmedPaymentFragment.newInstance(bundle, fragment, false), null);
                        }
                    });
                }
                sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                // The dialog closes and the progress state starts before the request is sent, so
                // the progress display replaces the dialog.
                dismiss();
                progressState.setProgressAdd();
                // Without a target fragment the request is built but never sent.
                if (targetFragment != null) {
                    targetFragment.sendRequest(request, false);
                }
            }
        }
    }

    @Override
    public String getTitleAnalytics() {
        return getString(R.string.save_as_template);
    }

    @Override
    public String getTextAnalytics() {
        // Reports whatever name is currently entered.
        return createdTemplateName.getValue();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    public interface CreatedTemplateListener {

        ProgressDialogListener getRequestListener(ProgressDialogViewState progressState);
    }
}
