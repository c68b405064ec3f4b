/*
 * Builds a plain alert dialog entirely from its arguments, which the nested Builder writes. It has
 * a title, a message and up to two buttons, each set only when its value is non-zero or non-empty.
 * A button click reports to a listener with requestCode, logs an analytics event and dismisses the
 * dialog. requestCode is fixed in onActivityCreated from the target fragment's request code, else
 * from ARG_REQUEST_CODE in the arguments. It stays 0 before that call or when neither source is
 * present.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.UiUtils;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class SimpleDialogFragment extends BaseAnalyticDialog {
    protected static String ARG_IS_HTML = "is_html";
    protected static String ARG_TITLE_ID = "title_id";
    protected static String ARG_MESSAGE_ID = "message_id";
    protected static String ARG_MESSAGE = "message";
    protected static String ARG_POSITIVE_BUTTON_ID = "positive_button_id";
    protected static String ARG_NEGATIVE_BUTTON_ID = "negative_button_id";
    protected static String ARG_DATA = "data";
    protected int requestCode;

    public static Builder createBuilder(FragmentActivity activity) {
        // Uses the application context and the activity's support fragment manager. With no target
        // fragment set, the activity serves as the listener.
        return new Builder(activity.getApplicationContext(), activity.getSupportFragmentManager(), SimpleDialogFragment.class);
    }

    public static Builder createBuilder(Fragment fragment) {
        // Uses the fragment's own context and its fragment manager.
        return new Builder(fragment.getContext(), fragment.getFragmentManager(), SimpleDialogFragment.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return build().create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A target fragment's request code takes precedence over the one in the arguments.
        if (getTargetFragment() != null) {
            requestCode = getTargetRequestCode();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                requestCode = args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, 0);
            }
        }
    }

    protected AlertDialog.Builder build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        Bundle params = getArguments();
        // A resource id of 0 means not set, which is also what getInt returns for a missing key.
        int titleId = params.getInt(ARG_TITLE_ID);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        String message = params.getString(ARG_MESSAGE);
        // A non-empty string message takes precedence over ARG_MESSAGE_ID, and ARG_IS_HTML applies
        // only to the string.
        if (!TextUtils.isEmpty(message)) {
            if (params.getBoolean(ARG_IS_HTML)) {
                builder.setMessage(UiUtils.getHtmlFromString(message));
            } else {
                builder.setMessage(message);
            }
        } else {
            int messageId = params.getInt(ARG_MESSAGE_ID);
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
        }
        int positiveButtonId = params.getInt(ARG_POSITIVE_BUTTON_ID);
        if (positiveButtonId != 0) {
            builder.setPositiveButton(positiveButtonId, getPositiveListener());
        }
        int negativeButtonId = params.getInt(ARG_NEGATIVE_BUTTON_ID);
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, getNegativeListener());
        }
        return builder;
    }

    protected DialogInterface.OnClickListener getPositiveListener() {
        return (dialog, which) -> {
            ISimpleDialogListener listener = getDialogListener();
            if (listener != null) {
                // ARG_DATA is handed back as stored: the Bundle given to setData, or null.
                listener.onPositiveButtonClicked(requestCode, getArguments().getBundle(ARG_DATA));
            }
            sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
            dismiss();
        };
    }

    protected DialogInterface.OnClickListener getNegativeListener() {
        return (dialog, which) -> {
            ISimpleDialogListener listener = getDialogListener();
            if (listener != null) {
                listener.onCancelButtonClicked(requestCode);
            }
            sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
            dismiss();
        };
    }

    protected ISimpleDialogListener getDialogListener() {
        // When a target fragment is set but does not implement ISimpleDialogListener, this returns
        // null and the activity is not consulted. Clicks then only log and dismiss.
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof ISimpleDialogListener) {
                return ((ISimpleDialogListener) getTargetFragment());
            }
        } else if (getLifecycleActivity() instanceof ISimpleDialogListener) {
            return ((ISimpleDialogListener) getLifecycleActivity());
        }
        return null;
    }

    @Override
    public String getTitleAnalytics() {
        int titleId = getArguments().getInt(ARG_TITLE_ID);
        // Falls back to the base title when no title id was given.
        return titleId != 0 ? getString(titleId) : super.getTitleAnalytics();
    }

    @Override
    public String getTextAnalytics() {
        // Follows build: the string message first, then the resource. With neither, it returns the
        // null or empty string as read.
        String message = getArguments().getString(ARG_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            int messageId = getArguments().getInt(ARG_MESSAGE_ID);
            message = messageId != 0 ? getString(messageId) : message;
        }
        return message;
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    public static class Builder extends BaseDialogBuilder<Builder> {
        private boolean isHtml;
        private int titleId;
        private int messageId;
        private String message;
        private int positiveButtonTextId;
        private int negativeButtonTextId;
        private Bundle data;
        private boolean hideCancelButton = false;
        private boolean isNegativCancel = false;

        protected Builder(Context context, FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> cls) {
            super(context, fragmentManager, cls);
        }

        public Builder setIsHtml(boolean html) {
            isHtml = html;
            return this;
        }

        public Builder setTitle(int resId) {
            titleId = resId;
            return this;
        }

        public Builder setAppTitle() {
            titleId = R.string.ab_title;
            return this;
        }

        public Builder setMessage(int resId) {
            this.messageId = resId;
            return this;
        }

        public Builder setMessage(String msg) {
            message = msg;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            positiveButtonTextId = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            negativeButtonTextId = resId;
            return this;
        }

        public Builder setData(Bundle data) {
            this.data = data;
            return this;
        }

        public Builder setHideCancelButton(boolean hideCancelButton) {
            this.hideCancelButton = hideCancelButton;
            return this;
        }

        /**
         * Only changes which label prepareArguments puts in the negative slot when no positive
         * text is set.
         */
        public void setNegativCancel() {
            this.isNegativCancel = true;
        }

        @Override
        protected Bundle prepareArguments() {
            // With no positive text, a label still goes into the negative slot: R.string.positive
            // by default, or R.string.negative after setNegativCancel. That single button then
            // calls onCancelButtonClicked. With a positive text, a missing negative text becomes
            // R.string.negative unless hideCancelButton is set, which leaves one button.
            // hideCancelButton has no effect when there is no positive text.
            if (positiveButtonTextId == 0 && !isNegativCancel) {
                negativeButtonTextId = R.string.positive;
            } else if (positiveButtonTextId == 0 && isNegativCancel) {
                negativeButtonTextId = R.string.negative;
            } else if (negativeButtonTextId == 0 && !hideCancelButton) {
                negativeButtonTextId = R.string.negative;
            }
            // Every field is written, including zeros and nulls, which build treats as not set.
            Bundle bundle = new Bundle();
            bundle.putBoolean(ARG_IS_HTML, isHtml);
            bundle.putString(ARG_MESSAGE, message);
            bundle.putInt(ARG_MESSAGE_ID, messageId);
            bundle.putInt(ARG_TITLE_ID, titleId);
            bundle.putInt(ARG_POSITIVE_BUTTON_ID, positiveButtonTextId);
            bundle.putInt(ARG_NEGATIVE_BUTTON_ID, negativeButtonTextId);
            bundle.putBundle(ARG_DATA, data);
            return bundle;
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
