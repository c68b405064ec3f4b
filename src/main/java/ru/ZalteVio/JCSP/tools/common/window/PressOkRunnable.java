/*
 * Runnable that clicks the given button when run; it is built with a CSPMessage dialog.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.widget.Button;

class PressOkRunnable implements Runnable {

    @Override
    public void run() {

        button.performClick();
    }

    final Button button;

    PressOkRunnable(CSPMessage pin, Button button) {

        this.button = button;
    }
}
