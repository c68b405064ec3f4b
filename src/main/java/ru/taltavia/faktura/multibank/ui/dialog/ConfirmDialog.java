/*
 * Asks the user to re-enter a one-time code and hands it, with the request being confirmed, to a
 * Listener. Builder stores the message, an OtpMessage and the Otp length rules as arguments. build
 * inflates the layout, and onStart attaches button handlers that check the code length before
 * calling onReconfirmClicked. An OTP arriving later through addOtp is appended as a tappable span
 * and copied into the field if its request reference matches the stored request id. setTime and
 * changeTime drive a timer that disables confirmation at zero.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.multibank.model.Otp;
import ru.taltavia.faktura.multibank.ui.OtpClickableSpan;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

/**
 * Диалог подтверждения (повторного)
 *
 *
 */
public class ConfirmDialog extends BaseAnalyticDialog {

    /**
     * Argument keys; the message itself uses SimpleDialogFragment's key, which getMessage reads.
     */
    private static String ARG_OTP_MESSAGE = "arg_otp_message";
    private static String ARG_OTP = "arg_otp";
    /**
     * Request being reconfirmed: set by setVerifiedRequest, saved in onSaveInstanceState, restored
     * in onActivityCreated and passed back with the code.
     */
    private Request verifiedRequest;
    private static String VERIFIED_REQUEST = "verified_request_tag";
    /**
     * Timer value set through setTime; build shows it when non-zero.
     */
    private int time;
    private TextView timerView;
    /**
     * Kept so changeTime can reach the positive button.
     */
    private AlertDialog alertDialog;

    /**
     * Receives the entered code and verified request; looked up on the target fragment first, then
     * on the activity.
     */
    public interface Listener {
        void onReconfirmClicked(String otp, Request verifiedRequest);
    }

    /**
     * Notified when the user declines; only the target fragment is checked.
     */
    public interface DeniedListener {
        void onDeniedClicked();
    }

    /**
     * Fluent builder whose fields prepareArguments copies into the argument Bundle, so a recreated
     * dialog reads the same values.
     */
    public static class Builder extends BaseDialogBuilder<Builder> {

        private String mMessage;
        private OtpMessage mOtpMessage;
        private Otp otp;

        Builder(Context context, FragmentManager fragmentManager, Class<? extends ConfirmDialog> confirmDialogClass) {
            super(context, fragmentManager, confirmDialogClass);
        }

        public Builder setOtp(Otp otp) {
            this.otp = otp;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setOtpMessage(OtpMessage otpMessage) {
            mOtpMessage = otpMessage;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(SimpleDialogFragment.ARG_MESSAGE, mMessage);
            bundle.putParcelable(ARG_OTP_MESSAGE, mOtpMessage);
            bundle.putParcelable(ARG_OTP, otp);
            return bundle;
        }

        /**
         * Shows the dialog with tag "c" and casts the result back to ConfirmDialog.
         */
        @Override
        public ConfirmDialog show() {
            return (ConfirmDialog) super.show("c");
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Uses the fragment's context and FragmentManager, which are null if the fragment is not
     * attached.
     */
    public static Builder createBuilder(Fragment fragment) {
        return new Builder(fragment.getContext(), fragment.getFragmentManager(), ConfirmDialog.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // alertDialog is assigned here, so changeTime can disable the button only after this has
        // run.
        alertDialog = build().create();
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handlers are set after show because getButton returns null before that; setting them on
        // the buttons replaces the automatic dismiss, so an invalid code keeps the dialog open.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            TextView code = (TextView) getDialog().findViewById(R.id.code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                // An empty field is ignored; a non-empty one is checked against the Otp length
                // rules.
                if (!TextUtils.isEmpty(code.getText())) {
                    String validateString = validateOtp(getOtp(), code.getText().length());
                    // Both null (no Otp rules) and "" (length in range) pass; any other string is
                    // shown as a toast, e.g. min 4 and length 3 give the otp_min text followed by
                    // " 4".
                    if (TextUtils.isEmpty(validateString)) {
                        Listener listener = getListener();
                        if (listener != null) {
                            listener.onReconfirmClicked(code.getText().toString(), verifiedRequest);
                        }
                        sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                        ConfirmDialog.this.dismiss();
                    } else {
                        Toast.makeText(getContext(), validateString, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Declining notifies a DeniedListener if present, logs the negative click and closes.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
                DeniedListener listener = ConfirmDialog.this.getUnListener();
                if (listener != null) {
                    listener.onDeniedClicked();
                }
                sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
                ConfirmDialog.this.dismiss();
            });
        }
    }

    /**
     * A bound of 0 disables that check; the minimum is tested before the maximum.
     */
    private String validateOtp(Otp otp, int length) {
        if (otp == null) {
            return null;
        }
        if (otp.getMinOtpFieldLength() != 0 && length < otp.getMinOtpFieldLength()) {
            return getString(R.string.otp_min) + " " + otp.getMinOtpFieldLength();
        } else if (otp.getMaxOtpFieldLength() != 0 && length > otp.getMaxOtpFieldLength()) {
            return getString(R.string.otp_max) + " " + otp.getMaxOtpFieldLength();
        } else {
            return "";
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(VERIFIED_REQUEST, verifiedRequest);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            verifiedRequest = savedInstanceState.getParcelable(VERIFIED_REQUEST);
        }
    }

    /**
     * The timer is shown here only when time was set before creation, and an OtpMessage already in
     * the arguments is applied at once.
     */
    protected AlertDialog.Builder build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setTitle(R.string.reconfirmation);
        View v = View.inflate(getLifecycleActivity(), R.layout.dialog_reconfirmation, null);
        final TextView code, message;
        message = v.findViewById(R.id.message);
        timerView = v.findViewById(R.id.reconfirmationDialogTimer);
        if (time != 0) {
            changeTime(time);
        }
        code = v.findViewById(R.id.code);
        String mess = getMessage();
        if (!TextUtils.isEmpty(mess)) {
            message.setText(mess);
        }
        if (getOtpMessage() != null) {
            addOtp(message, code, getOtpMessage());
        }
        // The keyboard action sends the code straight to the listener and closes; with an empty
        // field it returns true, consuming the action so nothing happens.
        code.setOnEditorActionListener((v1, actionId, event) -> {
            if (!TextUtils.isEmpty(v1.getText())) {
                Listener listener = getListener();
                if (listener != null) {
                    listener.onReconfirmClicked(v1.getText().toString(), verifiedRequest);
                }
                sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                ConfirmDialog.this.dismiss();
                return false;
            }
            return true;
        });
        builder.setView(v);
        // Null listeners leave the real handling to onStart.
        builder.setPositiveButton(R.string.dialog_button_confirm, null);
        builder.setNegativeButton(R.string.negative, null);
        return builder;
    }

    /**
     * Used for OTPs received while the dialog is open. The message's request reference must equal
     * getRegId, so with no verified request (-1) only a reference of -1 applies. Returns false
     * when the dialog, message, views or matching ids are missing.
     */
    public boolean addOtp(OtpMessage otpMessage) {
        Dialog dialog = getDialog();
        if (dialog != null && otpMessage != null && getRegId() == otpMessage.getReqRef()) {
            TextView message = dialog.findViewById(R.id.message);
            TextView code = dialog.findViewById(R.id.code);
            if (message != null && code != null) {
                addOtp(message, code, otpMessage);
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the OTP text after two line breaks and makes the first occurrence of the code
     * clickable. E.g. "Confirm" plus "Code 1234" gives the span at 14 to 18. Tapping it fills the
     * field, which is also filled immediately.
     */
    private void addOtp(TextView messageView, TextView codeView, OtpMessage otpMessage) {
        String messageText = messageView.getText().toString();
        messageText += "\n\n";
        messageText += otpMessage.getText();
        messageView.setText(messageText, TextView.BufferType.SPANNABLE);
        String otp = otpMessage.getOtp();
        if (!TextUtils.isEmpty(otp)) {
            // The cast holds because the text was just set with BufferType.SPANNABLE.
            Spannable spannable = (Spannable) messageView.getText();
            int start = messageText.indexOf(otp);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            OtpClickableSpan clickableSpan = new OtpClickableSpan() {

                @Override
                public void onClick(View view) {
                    codeView.setText(otpMessage.getOtp());
                }
            };
            spannable.setSpan(clickableSpan, start, start + otp.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
            codeView.setText(otpMessage.getOtp());
        }
    }

    /**
     * -1 stands for no verified request.
     */
    public int getRegId() {
        return verifiedRequest == null ? -1 : verifiedRequest.getReqId();
    }

    public void setVerifiedRequest(Request verifiedRequest) {
        this.verifiedRequest = verifiedRequest;
    }

    protected String getMessage() {
        return getArguments().getString(SimpleDialogFragment.ARG_MESSAGE);
    }

    private OtpMessage getOtpMessage() {
        return getArguments().getParcelable(ARG_OTP_MESSAGE);
    }

    private Otp getOtp() {
        return getArguments().getParcelable(ARG_OTP);
    }

    /**
     * The target fragment wins over the activity; returns null when neither implements Listener.
     */
    protected Listener getListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof Listener) {
            return (Listener) targetFragment;
        } else {
            if (getLifecycleActivity() instanceof Listener) {
                return (Listener) getLifecycleActivity();
            } else {
                return null;
            }
        }
    }

    private DeniedListener getUnListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DeniedListener) {
            return (DeniedListener) targetFragment;
        }
        return null;
    }

    /**
     * Zero disables the confirm button and logs the rate-expired event, which needs alertDialog to
     * exist already; any value makes the timer visible.
     */
    public void changeTime(int time) {
        if (time == 0) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            Bundle params = new Bundle();
            params.putString("where", "confirmDialog");
            Analytics.logEvent("exchange_online_via_partner_rate_expired", params);
        }

        timerView.setVisibility(View.VISIBLE);
        setTimerText(time);
    }

    /**
     * Zero shows detail_rate_comment in the error colour; other values format detail_timer with
     * the number, e.g. 30 is passed as its argument.
     */
    private void setTimerText(int time) {
        Context ctx = FakturaApp.getContext();
        String text;
        if (time == 0) {
            text = ctx.getString(R.string.detail_rate_comment);
            timerView.setTextColor(ctx.getResources().getColor(R.color.status_error_color));
        } else {
            text = ctx.getString(R.string.detail_timer, time);
            timerView.setTextColor(ctx.getResources().getColor(R.color.text_9397A1));
        }
        timerView.setText(text);
    }

    /**
     * Only stores the value for build; later updates go through changeTime.
     */
    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String getTextAnalytics() {
        // Falls back to the generic reconfirmation string when no message was given.
        return TextUtils.isEmpty(getMessage()) ? getString(R.string.reconfirmation_common) : getMessage();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }
}
