/*
 * Shows server warnings one at a time in an alert dialog. The warnings and the request that
 * triggered them come in through the arguments, and only the first warning sets the message and
 * buttons. A positive click merges that warning's params into the request. It then either opens a
 * new instance for the remaining warnings, or marks the request as sure and resends it through
 * IWarningDialogListener. A target fragment that implements IWarningShowListener is told when the
 * dialog shows and when it is dismissed. changeTime can add a countdown line that disables the
 * positive button when it reaches 0.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Warning;
import ru.taltavia.faktura.multibank.model.WarningButton;
import ru.taltavia.faktura.multibank.ui.FragmentHelper;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.request.Request;

public class WarningDialogFragment extends BaseAnalyticDialog {

    /**
     * Argument keys that newInstance writes and onCreateDialog reads.
     */
    private static String ARG_WARNINGS = "warnings";
    private static String ARG_REQUEST = "request";
    private static String ARG_NEED_RESEND_REQUEST = "need_resend_request";
    private static String TIME = "time";
    private static String NEED_SHOW_TIME = "need_show_time";


    private ArrayList<Warning> warnings;
    private Request warningExceptionRequest;
    private boolean isNeedResendRequest;
    private AlertDialog dialog;
    private String message;
    /**
     * Set when show() has already notified the target, so onAttach does not notify it a second
     * time.
     */
    private boolean shownDirectly = false;

    public static WarningDialogFragment newInstance(ArrayList<Warning> warnings,
                                             Request warningExceptionRequest,
                                             Fragment targetFragment) {
        // Defaults to resending the request after the last warning.
        return newInstance(warnings, warningExceptionRequest, targetFragment, true);
    }

    public static WarningDialogFragment newInstance(ArrayList<Warning> warnings,
                                             Request warningExceptionRequest,
                                             Fragment targetFragment,
                                             boolean isNeedResendRequest) {
        // A time of 0 with needShowTime false means no countdown line.
        return newInstance(warnings, warningExceptionRequest, targetFragment, isNeedResendRequest, 0, false);
    }

    public static WarningDialogFragment newInstance(ArrayList<Warning> warnings,
                                             Request warningExceptionRequest,
                                             Fragment targetFragment,
                                             boolean isNeedResendRequest,
                                             int time, boolean needShowTime) {
        WarningDialogFragment warningDialogFragment = new WarningDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_WARNINGS, warnings);
        args.putParcelable(ARG_REQUEST, warningExceptionRequest);
        args.putBoolean(ARG_NEED_RESEND_REQUEST, isNeedResendRequest);
        args.putInt(TIME, time);
        args.putBoolean(NEED_SHOW_TIME, needShowTime);
        warningDialogFragment.setArguments(args);
        // The target fragment is where the show and dismiss callbacks go, and where the dialog
        // listener is looked up first.
        warningDialogFragment.setTargetFragment(targetFragment, 42);
        return warningDialogFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.logScreen(this.getClass().getSimpleName());

        final Bundle arguments = getArguments();
        this.warnings = arguments.getParcelableArrayList(ARG_WARNINGS);
        this.warningExceptionRequest = arguments.getParcelable(ARG_REQUEST);
        this.isNeedResendRequest = arguments.getBoolean(ARG_NEED_RESEND_REQUEST);
        final int time = arguments.getInt(TIME);
        final boolean needShowTime = arguments.getBoolean(NEED_SHOW_TIME);

        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setTitle(R.string.ab_title);


        int positiveButton = 0;
        int negativeButton = 0;

        // The list must be non-empty. Only the first warning is shown, and later ones follow in
        // their own dialog instances.
        Warning warning = warnings.get(0);
        message = warning.getMessage();

        if (TextUtils.isEmpty(message)) {
            builder.setMessage(R.string.server_warning_no_code);
        } else {
            builder.setMessage(message);
        }

        // Type 1 sets the positive label and type 2 sets the negative one, each as a string
        // resource id. Other types are ignored, and a later button of the same type replaces an
        // earlier one. A label left at 0 means that button is not added.
        for (WarningButton button : warning.getButtons()) {
            switch (button.getType()) {
                case 1:
                    positiveButton = button.getTitle();
                    break;
                case 2:
                    negativeButton = button.getTitle();
                    break;
            }
        }

        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, (dialogInterface, i) -> {
                sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                Fragment targetFragment = getTargetFragment();
                if (targetFragment instanceof IWarningShowListener) {
                    ((IWarningShowListener) targetFragment).clickPositiveButton();
                }

                // The listener is looked up before dismiss is called. Without a listener, the
                // click only dismisses the dialog.
                final IWarningDialogListener dialogListener = getDialogListener();

                this.dismiss();
                if (dialogListener != null) {
                    // Consumes the current warning and adds its params to the request. Example:
                    // with two warnings, the first positive click opens a dialog holding one
                    // warning. Its positive click leaves the list empty, marks the request sure,
                    // and resends it when isNeedResendRequest is true.
                    Warning clickedWarning = warnings.get(0);
                    warnings.remove(0);
                    warningExceptionRequest.appendParameters(clickedWarning.getParams());
                    if (warnings.size() > 0) {
                        // The follow-up dialog receives the same shortened list, request, target
                        // and timer settings. It is shown through the listener's activity because
                        // this dialog is being dismissed.
                        WarningDialogFragment fragment = (WarningDialogFragment) newInstance(warnings,
                                warningExceptionRequest, this.getTargetFragment(), isNeedResendRequest, time, needShowTime);
                        fragment.show(dialogListener.getLifecycleActivity().getSupportFragmentManager(), FragmentHelper.getTag(WarningDialogFragment.class));
                    } else {
                        warningExceptionRequest.setSure(true);
                        if(isNeedResendRequest) {
                            dialogListener.sendRequest(warningExceptionRequest);
                        }
                    }
                }
            });
        }

        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> {
                sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
                this.dismiss();
            });
        }

        dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The countdown line is applied once at creation with the starting time.
        if (needShowTime){
            changeTime(time);
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // The target is told right after show() instead of waiting for attach.
        super.show(manager, tag);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof IWarningShowListener) {
            ((IWarningShowListener) targetFragment).onWarningShow();
            shownDirectly = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This covers attaches that do not come through show(), such as recreation by the
        // framework.
        if (!shownDirectly) {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment instanceof IWarningShowListener) {
                ((IWarningShowListener) targetFragment).onWarningShow();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof IWarningShowListener) {
            ((IWarningShowListener) targetFragment).onWarningDismiss();
        }
        // Reset so that the next attach, unless preceded by show(), notifies the target again.
        shownDirectly = false;
    }

    /**
     * The target fragment is used when one is set, but only if it implements the interface. With
     * no target, the activity is used. The result is null when neither implements
     * IWarningDialogListener.
     */
    protected IWarningDialogListener getDialogListener() {
        IWarningDialogListener listener = null;
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof IWarningDialogListener) {
                listener = (IWarningDialogListener) targetFragment;
            }
        } else {
            if (getLifecycleActivity() instanceof IWarningDialogListener) {
                listener = (IWarningDialogListener) getLifecycleActivity();
            }
        }
        return listener;
    }

    private Spanned setTimerText(int time) {
        // Newlines become <br /> because Html.fromHtml treats raw newlines as whitespace.
        String text = (TextUtils.isEmpty(message) ? getString(R.string.server_warning_no_code) : message).replaceAll("\n", "<br />");
        // At 0 the message gains the expiry text in red. Otherwise it gains the detail_timer text,
        // formatted with the remaining time, in grey.
        if (time == 0) {
            return Html.fromHtml(text + "<br/><br/><font color='#F87777'>" + getString(R.string.detail_rate_comment) + "</font>");
        } else {
            return Html.fromHtml(text + "<br/><br/><font color='#9397A1'>" + getString(R.string.detail_timer, time) + "</font>");
        }
    }

    /**
     * Can be called again with each new remaining time. At 0 it disables the positive button and
     * logs the expiry event.
     */
    public void changeTime(int time) {
        dialog.setMessage(setTimerText(time));

        if (time == 0) {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton can return null before the dialog is shown, which is the case when this
            // runs from onCreateDialog.
            if (positive != null) {
                positive.setEnabled(false);
            }
            Bundle bundle = new Bundle();
            bundle.putString("where", "commissionDialog");
            Analytics.logEvent("exchange_online_via_partner_rate_expired", bundle);
        }
    }

    @Override
    public String getTitleAnalytics() {
        return getString(R.string.ab_title);
    }

    @Override
    public String getTextAnalytics() {
        // Depends on warnings having been set in onCreateDialog. It uses the same first-warning
        // message and the same fallback.
        Warning warning = warnings.get(0);

        return TextUtils.isEmpty(warning.getMessage()) ? getString(R.string.server_warning_no_code) : warning.getMessage();
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        // The button handlers here send their own positive and negative click events.
        return true;
    }

    /**
     * Implemented by whatever owns the request. Its activity's fragment manager shows follow-up
     * dialogs, and sendRequest receives the request once every warning is confirmed.
     */
    public interface IWarningDialogListener {

        FragmentActivity getLifecycleActivity();

        void sendRequest(Request warningExceptionRequest);
    }

    public interface IWarningShowListener {
        void onWarningShow();

        void onWarningDismiss();

        /**
         * A no-op by default, so implementers override it only when they react to the positive
         * click.
         */
        default void clickPositiveButton(){

        };
    }
}
