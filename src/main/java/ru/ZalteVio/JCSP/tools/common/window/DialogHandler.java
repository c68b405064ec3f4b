/*
 * Handler that throws a RuntimeException for every message it receives; its constructor keeps
 * nothing from the dialog passed in.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {

        throw new RuntimeException("Handle message: stop dialog");

    }

    DialogHandler(CSPDialog dialogClass) {
    }
}
