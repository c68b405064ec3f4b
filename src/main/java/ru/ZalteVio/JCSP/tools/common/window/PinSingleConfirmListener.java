/*
 * OK-button handler for the single-field PIN dialog: it logs, then calls CSPPin.confirmAction,
 * which stores field 13's text and ends with result 0.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class PinSingleConfirmListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("Pin code was entered.");

        pin.confirmAction();
    }

    final CSPPin pin;

    PinSingleConfirmListener(CSPPin pin) {
        this.pin = pin;
    }
}
