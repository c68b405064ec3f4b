/*
 * Shows a confirmation alert. Its message comes either from an HTML string in the arguments or
 * from the target fragment, which is cast to Host. If the host supplies span text, that part of
 * the message becomes clickable and calls back into the host. The positive button logs an
 * analytics event and dismisses the dialog. It then triggers the activity's back navigation as
 * many times as the host asks, or once when there is no host.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.OtpClickableSpan;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class ConfirmedDialog extends BaseAnalyticDialog {

    /**
     * Argument key for an HTML message. When it is present and non-empty, it replaces everything
     * the Host would supply, including the clickable span.
     */
    public static final String HTML_TEXT = "confirmHtml";

    /**
     * Taken from the target fragment in onCreateDialog. It is null when no target fragment is set,
     * and every later use checks for that.
     */
    protected Host target;

    /**
     * Contract for the target fragment: it supplies the plain message and the substring to make
     * clickable, handles taps on that substring, and decides how far to navigate back after
     * confirmation.
     */
    public interface Host {

        String getConfirmMessage();

        String getClickableSpanText();

        void onSpanClick();

        /**
         * Number of back presses made after the positive button; zero or a negative value leaves
         * navigation untouched.
         */
        int getBackStepCountAfterConfirm();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.logScreen(getClass().getSimpleName());
        // A target fragment that does not implement Host makes this cast throw ClassCastException;
        // a missing target simply yields null.
        target = (Host) getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setTitle(R.string.ab_title);

        final FragmentActivity activity = getLifecycleActivity();
        final View view = View.inflate(activity, R.layout.dialog_confirmed, null);
        final TextView messageView = view.findViewById(R.id.message);

        String confirmHtml;
        Bundle arguments = getArguments();
        // The string is read only when arguments exist; a missing or empty value falls through to
        // the host-driven message.
        if (arguments != null && !TextUtils.isEmpty(confirmHtml = arguments.getString(HTML_TEXT))) {
            messageView.setText(UiUtils.getHtmlFromString(confirmHtml));
            // Without LinkMovementMethod, links in the HTML would display but not respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String message;
            String clickableSpanText = null;
            // Without a host there is no span text, so the fixed completion string is shown as
            // plain text.
            if (target == null) {
                message = getString(R.string.doc_complete);
            } else {
                message = target.getConfirmMessage();
                clickableSpanText = target.getClickableSpanText();
            }
            if (TextUtils.isEmpty(clickableSpanText)) {
                messageView.setText(message);
            } else {
                // The SPANNABLE buffer type makes getText() return a Spannable, so the cast below
                // can attach the span in place.
                messageView.setText(message, TextView.BufferType.SPANNABLE);
                Spannable span = (Spannable) messageView.getText();
                // Only the first occurrence is linked. For example, message "Code sent. Resend"
                // with span text "Resend" gives start 11 and end 17.
                int startIndex = message.indexOf(clickableSpanText);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                span.setSpan(new OtpClickableSpan() {
                                 @Override
                                 public void onClick(View textWiew) {
                                     if (target != null) {
                                         target.onSpanClick();
                                     }
                                 }
                             },
                        startIndex, startIndex + clickableSpanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Removes the default tap highlight drawn over the clickable span.
                messageView.setHighlightColor(Color.TRANSPARENT);
            }
        }

        builder.setPositiveButton(R.string.positive, (dialog, which) -> {
            sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
            // The activity is captured before dismiss(), so the back presses below go to the
            // activity the dialog was shown in.
            FragmentActivity activity1 = getLifecycleActivity();
            dismiss();
            // The post-decrement loop runs exactly backStepCount times; for example, 2 gives two
            // back presses, and 0 gives none.
            int backStepCount = target == null ? 1 : target.getBackStepCountAfterConfirm();
            while (backStepCount-- > 0) {
                if (activity1 != null) {
                    activity1.onBackPressed();
                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public String getTitleAnalytics() {
        return getString(R.string.ab_title);
    }

    @Override
    public String getTextAnalytics() {
        // Reads the currently displayed message; if the fragment has no view or no message view,
        // it falls back to the fixed completion string.
        TextView messageView = (getView() != null) ? (TextView) getView().findViewById(R.id.message) : null;
        return (messageView != null) ? messageView.getText().toString() : getString(R.string.application_complete);
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        // Returns true; this dialog sends its own click events through sendAnalyticsDialogEvent.
        return true;
    }
}
