/*
 * Runs the callback when the keyboard's Done action fires, but only while the wrapped EditText is
 * enabled and a callback was given. It checks the stored editText, not the TextView passed in. It
 * returns false, so the event is never reported as consumed and default handling still runs.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class DoneActionListener implements TextView.OnEditorActionListener {
    private final EditText editText;
    private final Runnable doneAction;

    public DoneActionListener(EditText editText, Runnable doneAction) {
        this.editText = editText;
        this.doneAction = doneAction;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE) && editText.isEnabled() &&  null != doneAction) {
            doneAction.run();
        }
        return false;
    }
}
