/*
 * Key listener for a CSPDialog that treats the back key as cancel: it ends the dialog with result
 * 1 and consumes the event.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.ZalteVio.JCP.tools.JCPLogger;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(
            DialogInterface dialog,
            int keyCode,
            KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            JCPLogger.subTrace(
                    "Back key pressed");

            dialogClass.endDialog(1);

            return true;
        }
        // Other keys return false, so the dialog's default key handling still runs.
        return false;
    }

    final CSPDialog dialogClass;

    DialogKeyListener(
            CSPDialog dialogClass) {

        this.dialogClass = dialogClass;
    }
}
