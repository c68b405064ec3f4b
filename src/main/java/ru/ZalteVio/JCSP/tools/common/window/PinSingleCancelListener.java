/*
 * Cancel-button handler for the single-field PIN dialog: it logs, then calls CSPPin.cancelAction,
 * which clears the PIN and ends with result 1.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class PinSingleCancelListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("Cancel operation.");

        pin.cancelAction();
    }

    final CSPPin pin;

    PinSingleCancelListener(CSPPin pin) {
        this.pin = pin;
    }
}
