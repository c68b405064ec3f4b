/*
 * Cancel-button handler for the two-field PIN dialog: it logs, then calls CSPPin.cancelAction,
 * which clears the PIN and ends with result 1.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class PinDoubleCancelListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("Cancel operation.");

        pin.cancelAction();
    }

    final CSPPin pin;

    PinDoubleCancelListener(CSPPin pin) {
        this.pin = pin;
    }
}
