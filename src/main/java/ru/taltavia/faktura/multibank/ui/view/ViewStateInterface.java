/*
 * Declares what a data screen's state holder offers: a repeat button, a progress layer put over
 * the content and taken away, progress hiding, writing its state into the outgoing Bundle, and
 * error display that picks content or dialog by criticality.
 */
package ru.taltavia.faktura.multibank.ui.view;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

/**
 * What a data screen shows while its requests run: progress, error, content.
 */
public interface ViewStateInterface {
    View getRepeatBtn();

    void progressHide();

    void saveState(Bundle outState);

    void setProgressAdd();

    /**
     * Takes away the progress put over the content with setProgressAdd.
     */
    void setProgressRemove();

    /**
     * Shows a request error; critical errors replace the content, others go to a dialog.
     */
    void showError(String error, FragmentActivity activity, boolean critical);
}
