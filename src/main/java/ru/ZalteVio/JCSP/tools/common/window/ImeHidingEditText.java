/*
 * EditText that handles the back key before the input method does: it hides the soft keyboard and
 * reports the key as consumed.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ImeHidingEditText extends EditText {

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Hide the soft keyboard if the back key is pressed.

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final InputMethodManager method = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves on screen a keyboard that was shown with SHOW_FORCED.
            method.hideSoftInputFromWindow(this.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            return true;
        }
        // Every other key is handed to dispatchKeyEvent, and its result is returned.
        return super.dispatchKeyEvent(event);
    }

    public ImeHidingEditText(Context pContext) {
        super(pContext);
    }

}
