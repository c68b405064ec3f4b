/*
 * Asks whether to delete one recent search entry, which is passed in the arguments and used as the
 * dialog title. "Yes" hands the entry to an OnDeleteListener. The listener is looked up on the
 * target fragment or, when there is no target, on the activity. "No" logs the click and dismisses.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;

public class DeleteRecentDialog extends BaseAnalyticDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must hold the "recent" string, as written by newInstance.
        final String recent = getArguments().getString("recent");
        return new AlertDialog.Builder(getLifecycleActivity())
                .setTitle(recent)
                .setMessage(R.string.recent_search_delete)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    sendAnalyticsDialogEvent(Analytics.ACTION.POSITIVE_CLICK.getValue());
                    // No explicit dismiss is needed; AlertDialog buttons close the dialog after
                    // their handler runs.
                    getListener().onDelete(recent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    sendAnalyticsDialogEvent(Analytics.ACTION.NEGATIVE_CLICK.getValue());
                    dismiss();
                })
                .create();
    }

    public static DeleteRecentDialog newInstance(String recent, Fragment target) {
        DeleteRecentDialog fragment = new DeleteRecentDialog();
        fragment.setTargetFragment(target, 42);
        Bundle bundle = new Bundle();
        bundle.putString("recent", recent);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The target fragment takes priority. If a target is set but does not implement
     * OnDeleteListener, null is returned without checking the activity. The activity is consulted
     * only when there is no target.
     */
    protected OnDeleteListener getListener() {
        Fragment target = getTargetFragment();
        if (target != null) {
            if (target instanceof OnDeleteListener) {
                return (OnDeleteListener) target;
            }
        } else if (getLifecycleActivity() instanceof OnDeleteListener) {
            return (OnDeleteListener) getLifecycleActivity();
        }
        return null;
    }

    @Override
    public String getTitleAnalytics() {
        // Reports the entry text itself as the analytics title.
        return getArguments().getString("recent");
    }

    @Override
    public String getTextAnalytics() {
        return getString(R.string.recent_search_delete);
    }

    @Override
    public boolean isCustomAnalyticsAction() {
        return true;
    }

    public interface OnDeleteListener {
        void onDelete(String recent);
    }
}
