package ru.ZalteVio.JCSP.tools.common.window.elements;

import android.os.Handler;
import android.os.Message;

/**
 * Runs fill on the thread of the Looper this Handler is bound to; messages with any other code are
 * dropped.
 */
class FillHandler extends Handler {
    final BioRndView view;

    FillHandler(BioRndView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // 43981 (0xABCD) is the message code that asks the view to refill itself
        if (msg.what == 43981) {
            view.fill();
        }
    }
}
