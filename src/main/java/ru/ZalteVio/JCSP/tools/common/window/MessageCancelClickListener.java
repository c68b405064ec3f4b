/*
 * Click handler for a CSPMessage cancel button: it logs the press and ends the dialog with result
 * 1, the cancel code.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class MessageCancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("Cancel was pressed.");

        dialog.endDialog(1);
    }

    final CSPMessage dialog;

    MessageCancelClickListener(CSPMessage dialog) {
        this.dialog = dialog;
    }
}
