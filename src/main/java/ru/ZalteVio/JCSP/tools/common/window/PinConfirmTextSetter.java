/*
 * Runnable that puts the given password into an EditText; CSPPin.fill posts it for the
 * confirmation field, id 14, of the two-field dialog.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.widget.EditText;

class PinConfirmTextSetter implements Runnable {

    @Override
    public void run() {

        text.setText(password);
    }

    final EditText text;
    final String password;

    PinConfirmTextSetter(
            CSPPin pin,
            EditText text,
            String password) {

        this.text = text;
        this.password = password;
    }
}
