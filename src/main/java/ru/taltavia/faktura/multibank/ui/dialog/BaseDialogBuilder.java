/*
 * Builds and shows a dialog fragment. A subclass returns itself from self() so setters can be
 * chained, and supplies the argument bundle through prepareArguments. create instantiates
 * dialogClass with that bundle and adds the cancel flag and request code. show then uses a normal
 * show, or a state-loss commit if state is already saved.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Builds a dialog fragment of the given class from the arguments a subclass prepares, and shows it.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";
    public static final String DEFAULT_TAG = "simple_dialog";
    /**
     * The request code used when none is set.
     */
    public static final int DEFAULT_REQUEST_CODE = -42;

    protected final Context context;
    protected final FragmentManager fragmentManager;
    protected final Class<? extends DialogFragment> dialogClass;
    private Fragment targetFragment;
    private boolean cancelable = true;
    private String tag = DEFAULT_TAG;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends DialogFragment> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setTargetFragment(Fragment fragment, int requestCode) {
        this.targetFragment = fragment;
        this.requestCode = requestCode;
        return self();
    }

    public T setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return self();
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    private DialogFragment create() {
        Bundle args = prepareArguments();
        DialogFragment fragment = (DialogFragment) Fragment.instantiate(context, dialogClass.getName(), args);
        // The cancel flag goes both into the arguments and into setCancelable below.
        args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
        // With a target fragment the request code travels through setTargetFragment; without one
        // it is stored in the arguments under ARG_REQUEST_CODE.
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, requestCode);
        } else {
            args.putInt(ARG_REQUEST_CODE, requestCode);
        }
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public DialogFragment show() {
        return show(tag);
    }

    public DialogFragment show(String tag) {
        DialogFragment fragment = create();
        // After state is saved, a normal show would throw an IllegalStateException, so the dialog
        // is added with commitAllowingStateLoss instead.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            fragment.show(fragmentManager, tag);
        } else if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        // With a null fragmentManager the dialog is created but never shown, and it is still
        // returned.
        return fragment;
    }
}
