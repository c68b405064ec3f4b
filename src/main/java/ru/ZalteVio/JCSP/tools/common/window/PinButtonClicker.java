/*
 * Runnable that clicks the given button when run; CSPPin.fill posts it to press OK.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.widget.Button;

class PinButtonClicker implements Runnable {

    @Override
    public void run() {

        button.performClick();
    }

    final Button button;

    PinButtonClicker(CSPPin pin, Button button) {
        this.button = button;
    }
}
