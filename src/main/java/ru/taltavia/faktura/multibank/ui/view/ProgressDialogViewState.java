/*
 * Implements ViewStateInterface by adding and removing a ProgressDialogFragment under one fixed
 * tag instead of switching views. Every method finds the dialog by that tag, so at most one is
 * added at a time.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.ui.dialog.ProgressDialogFragment;
import ru.taltavia.faktura.multibank.ui.dialog.SimpleDialogFragment;

/**
 * The state of a screen that keeps its form shown and puts a progress dialog over it while a request
 * runs; errors go to a message dialog.
 */
public class ProgressDialogViewState implements ViewStateInterface {
    private static final String TAG = "progress_dialog_view_state";
    private final FragmentActivity activity;

    public ProgressDialogViewState(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getRepeatBtn() {
        return null;
    }

    @Override
    public void progressHide() {
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(TAG);
        // The instanceof check also skips a null lookup; dismissAllowingStateLoss lets hiding work
        // even after the activity has saved its state.
        if (f instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void setProgressRemove() {
        progressHide();
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void setProgressAdd() {
        if (activity == null || activity.isFinishing()) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        // Adds nothing when the dialog is already there or the state is saved, so repeated calls
        // do not stack dialogs.
        if (fm.findFragmentByTag(TAG) == null && !fm.isStateSaved()) {
            fm.beginTransaction().add(new ProgressDialogFragment(), TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void showError(String error, FragmentActivity activity, boolean critical) {
        progressHide();
        if (activity != null && !activity.isFinishing()) {
            SimpleDialogFragment.createBuilder(activity).setMessage(error).show();
        }
    }
}
