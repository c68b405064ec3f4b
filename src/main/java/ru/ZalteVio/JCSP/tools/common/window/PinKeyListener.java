/*
 * Dialog key listener for CSPPin: back cancels and clears the PIN, and Enter confirms with the
 * first field's text. Both keys consume the event.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.ZalteVio.JCP.tools.JCPLogger;

class PinKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            JCPLogger.subTrace("Back key pressed");

            pin.cancelAction();

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            JCPLogger.subTrace("Enter key pressed");

            pin.confirmAction();

            return true;
        }

        // Other keys return false, so normal handling, such as typing into a field, continues.
        return false;
    }

    final CSPPin pin;

    PinKeyListener(CSPPin pin) {
        this.pin = pin;
    }
}
