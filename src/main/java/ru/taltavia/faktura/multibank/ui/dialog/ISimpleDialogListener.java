/*
 * Dialog click callback: the positive button may carry a Bundle of results, while cancel passes
 * only the requestCode that identifies the dialog.
 */
package ru.taltavia.faktura.multibank.ui.dialog;

import android.os.Bundle;

/**
 * Receives the button clicks of SimpleDialogFragment (and the dialogs built like it); requestCode
 * tells the dialogs of one host apart. Returns whether the click was handled.
 */
public interface ISimpleDialogListener {
    boolean onPositiveButtonClicked(int requestCode, Bundle data);

    boolean onCancelButtonClicked(int requestCode);
}
