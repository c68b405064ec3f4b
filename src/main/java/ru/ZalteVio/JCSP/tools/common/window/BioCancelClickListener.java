/*
 * Click handler for a cancel button: it logs the press and ends the given CSPBio dialog with
 * result 1.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.view.View;

import ru.ZalteVio.JCP.tools.JCPLogger;

class BioCancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        JCPLogger.subTrace("Cancel was pressed.");

        bio.endDialog(1);
    }

    final CSPBio bio;

    BioCancelClickListener(CSPBio bio) {
        this.bio = bio;
    }
}
