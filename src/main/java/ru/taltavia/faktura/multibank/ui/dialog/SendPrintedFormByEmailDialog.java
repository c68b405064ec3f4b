/*
 * Lets the user pick an email address and sends a request that mails a printed form of document
 * docId to it. The address is either the user's own one, shown on a radio button, or one typed
 * into the field. The own address comes from the selected bank, else from User.USER_EMAIL, and
 * when it is empty only the text field is shown. fakeRadioBtn stands for the typed-address choice,
 * and the handlers keep it and ownEmailBtn mutually exclusive. key picks the title and toast
 * ("orderId") and the request form ("kind").
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.RequestManager;
import ru.taltavia.faktura.multibank.api.datadroid.listener.SnackbarContentListener;
import ru.taltavia.faktura.multibank.api.datadroid.request.SendPrintedFormByEmailRequest;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.model.Document;
import ru.taltavia.faktura.multibank.model.User;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class SendPrintedFormByEmailDialog extends BaseAnalyticDialog implements CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnClickListener {

    private static final String KEY = "key";
    private static final String DOC_ID = "docId";
    private static final String DOC_KIND = "docKind";

    private RadioButton ownEmailBtn;
    private RadioButton fakeRadioBtn;
    private EditText otherEmail;
    private TextInputLayout otherEmailInputLayout;
    private String key;
    private View view;
    private Long docId;

    /**
     * docId is unboxed by putLong, so it must not be null.
     */
    public static DialogFragment newInstance(String key, Long docId) {
        DialogFragment dialog = new SendPrintedFormByEmailDialog();
        Bundle args = new Bundle();
        args.putString(KEY, key);
        args.putLong(DOC_ID, docId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Stores key "kind", so getSendPrintedFormByEmailRequest builds the request from the enum name
     * kept under DOC_KIND.
     */
    public static DialogFragment newInstance(Document.DocKind kind, Long docId) {
        DialogFragment dialog = newInstance("kind", docId);
        Bundle args = dialog.getArguments();
        args.putString(DOC_KIND, kind.name());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        key = args.getString(KEY);
        docId = args.getLong(DOC_ID);
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only key "orderId" selects the check title. Any other key, including "kind", uses the
        // application title.
        builder.setTitle("orderId".equals(key) ? R.string.send_check_on_email : R.string.send_application_on_email);
        view = View.inflate(context, R.layout.dialog_choose_email, null);
        ownEmailBtn = view.findViewById(R.id.own_email);
        otherEmail = view.findViewById(R.id.other_email);
        fakeRadioBtn = view.findViewById(R.id.fake_radio_btn);
        otherEmailInputLayout = view.findViewById(R.id.other_email_container);
        if (otherEmailInputLayout.getEditText() != null) {
            otherEmailInputLayout.getEditText().setOnEditorActionListener(this);
        }
        BankInfo bankInfo = BanksHelper.getSelectedBank();
        // A missing bank or bank address falls back to the user email. If the result is empty,
        // both radio buttons are hidden.
        String ownEmail = bankInfo == null ? null : bankInfo.getOwnEmail();
        if (ownEmail == null) {
            ownEmail = User.USER_EMAIL;
        }
        if (TextUtils.isEmpty(ownEmail)) {
            ownEmailBtn.setVisibility(View.GONE);
            fakeRadioBtn.setVisibility(View.GONE);
            otherEmailInputLayout.setHint(getString(R.string.enter_email));
        } else {
            ownEmailBtn.setText(ownEmail);
            ownEmailBtn.setOnCheckedChangeListener(this);
            fakeRadioBtn.setOnCheckedChangeListener(this);
            view.requestFocus();
            otherEmail.setOnFocusChangeListener(this);
            otherEmailInputLayout.setFocusableInTouchMode(false);
            // Tapping the field or its container selects the typed-address choice and opens the
            // keyboard.
            otherEmail.setOnClickListener(view -> {
                fakeRadioBtn.setChecked(true);
                UiUtils.showKeyboard(getLifecycleActivity(), otherEmail);
            });
            otherEmailInputLayout.setOnClickListener(view -> {
                fakeRadioBtn.setChecked(true);
                UiUtils.showKeyboard(getLifecycleActivity(), otherEmail);
            });
        }
        // The null listener only creates the button. AlertDialog dismisses after a builder
        // button's click, so the real listener is attached in onStart to keep the dialog open when
        // validation fails.
        builder.setPositiveButton(R.string.free_doc_send, null);
        builder.setNegativeButton(R.string.negative, (dialogInterface, i) -> sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue()));
        builder.setView(view);
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // ADJUST_PAN pans the window so the focused field stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog has been shown, which super.onStart does, so they
        // are looked up here.
        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveBtn = dialog == null ? null : dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveBtn != null) {
            positiveBtn.setOnClickListener(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's send action runs the same path as the positive button. Returning false
        // leaves the event to the default handling as well.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClick(null);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Logged on every press before validation, so rejected attempts are counted too.
        sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
        String email;
        // The own address is used only while it is both checked and visible. When it is hidden,
        // the typed field is always validated.
        if (ownEmailBtn.isChecked() && ownEmailBtn.getVisibility() == View.VISIBLE) {
            email = ownEmailBtn.getText().toString();
        } else {
            email = otherEmail.getText().toString();
            // Empty input, or input that fails Patterns.EMAIL_ADDRESS such as "name@", sets an
            // error and returns with the dialog still open. Valid input clears any previous error.
            if (email.isEmpty()) {
                otherEmailInputLayout.setError(getString(R.string.empty_field));
                return;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                otherEmailInputLayout.setError(getString(R.string.invalid_email));
                return;
            } else {
                otherEmailInputLayout.setError(null);
            }
        }
        Request request = getSendPrintedFormByEmailRequest(email);
        // The toast is shown from setBundle, which may run after this dialog is dismissed. It is
        // skipped when no activity is attached by then.
        request.addListener(new SnackbarContentListener() {
            @Override
            public void setBundle(Bundle bundle) {
                BaseActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(
                            activity,
                            "orderId".equals(SendPrintedFormByEmailDialog.this.key) ? R.string.check_has_been_sent_on_email : R.string.application_has_been_sent_on_email,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });
        // The request is queued and the dialog is dismissed at once, without waiting for the
        // result.
        RequestManager.from().execute(request);
        dismiss();
    }

    private Request getSendPrintedFormByEmailRequest(String email) {
        Bundle args = getArguments();
        // Key "kind" maps the stored enum name back to a DocKind. Any other key is passed to the
        // request as a string.
        if ("kind".equals(key) && args != null) {
            Document.DocKind kind = Document.DocKind.getKind(args.getString(DOC_KIND));
            return new SendPrintedFormByEmailRequest(kind, docId, email);
        } else {
            return new SendPrintedFormByEmailRequest(key, docId, email);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button acts, and it unchecks the other one. Choosing the own
        // address hides the keyboard, and choosing the typed one shows it.
        if (isChecked) {
            if (buttonView == ownEmailBtn) {
                view.requestFocus();
                UiUtils.hideKeyboard(getLifecycleActivity(), view);
                fakeRadioBtn.setChecked(false);
            } else {
                ownEmailBtn.setChecked(false);
                UiUtils.showKeyboard(getLifecycleActivity(), otherEmail);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus unchecks the typed choice without checking the own one, so neither may be
        // selected. onClick then validates the typed field.
        fakeRadioBtn.setChecked(hasFocus);
    }

    @Override
    public String getTitleAnalytics() {
        // Uses the same title choice as onCreateDialog.
        return getString("orderId".equals(key) ? R.string.send_check_on_email : R.string.send_application_on_email);
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }
}
