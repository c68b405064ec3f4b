/*
 * Runnable that puts the given password into an EditText; CSPPin.fill posts it for the first PIN
 * field, id 13, in both dialog types.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.widget.EditText;

class PinFirstTextSetter implements Runnable {

    @Override
    public void run() {

        text.setText(password);
    }

    final EditText text;
    final String password;

    PinFirstTextSetter(
            CSPPin pin,
            EditText text,
            String password) {

        this.text = text;
        this.password = password;
    }
}
