/*
 * Watches both fields of the two-field PIN dialog and enables OK only while their texts are equal.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

class PinPasswordWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {

        final String pId =
                String.valueOf(pinId.getText());

        final String pConfirm =
                String.valueOf(pinConfirm.getText());

        // String.valueOf on field text never yields null, so checkPasswords always compares two
        // strings. For example, "1234" and "1234" enables OK, while "1234" and "123" disables it.
        // Two empty fields also count as equal.
        final boolean mainEnabled =
                dialog.checkPasswords(pId, pConfirm);

        btnOk.setEnabled(mainEnabled);
    }

    /**
     * Only the state after a change matters, so the other two callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    final CSPPin dialog;
    final Button btnOk;
    final EditText pinId;
    final EditText pinConfirm;

    PinPasswordWatcher(
            CSPPin dialog,
            Button btnOk,
            EditText pinId,
            EditText pinConfirm) {

        this.dialog = dialog;
        this.btnOk = btnOk;
        this.pinId = pinId;
        this.pinConfirm = pinConfirm;
    }

}
