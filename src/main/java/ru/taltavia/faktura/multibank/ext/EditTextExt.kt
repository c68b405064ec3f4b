/*
 * Attaches a TextWatcher built from up to three lambdas. Each lambda defaults to a no-op, so
 * callers pass only the callbacks they need, for example afterTextChanged alone.
 */
package ru.taltavia.faktura.multibank.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.addTextWatcher(
        afterTextChanged: (editable: Editable?) -> Unit = {},
        beforeTextChanged: (text: CharSequence?, start: Int, count: Int, after: Int) -> Unit = { _, _, _, _ -> },
        onTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> }
): TextWatcher {
    val watcher = object : TextWatcher {

        override fun afterTextChanged(editable: Editable?) = afterTextChanged.invoke(editable)

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            beforeTextChanged.invoke(text, start, count, after)
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(text, start, before, count)
        }
    }
    this.addTextChangedListener(watcher)
    // The watcher is returned so the caller can later detach it with removeTextChangedListener;
    // until then the EditText keeps calling it.
    return watcher
}
