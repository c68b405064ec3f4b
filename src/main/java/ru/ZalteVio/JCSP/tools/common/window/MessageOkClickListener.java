/*
 * Click handler for a CSPMessage OK button: it logs the press and ends the dialog with result 0,
 * the confirm code.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class MessageOkClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("OK was pressed.");

        dialog.endDialog(0);
    }

    final CSPMessage dialog;

    MessageOkClickListener(CSPMessage dialog) {
        this.dialog = dialog;
    }
}
