/*
 * View extensions that set visibility from text or a flag, and move focus to the next edit field
 * once one reaches a set length.
 */
@file:JvmName("ViewUtilsKt")

package ru.taltavia.faktura.multibank.util

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * Null or empty text hides the view without changing it, so the previous text stays in place while
 * hidden.
 */
fun TextView.setTextIfItIs(text: String?) {
    if (text == null || TextUtils.isEmpty(text)) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * A null receiver is ignored. When false, the view becomes GONE by default, or INVISIBLE when
 * isElseGone is false.
 */
fun View?.setVisibility(isVisibility: Boolean, isElseGone: Boolean = true) {
    this?.visibility = if (isVisibility) View.VISIBLE else if (isElseGone) View.GONE else View.INVISIBLE
}

fun EditText?.setNextFocusEditText(
    nextEditText: EditText,
    textSize: Int
) {
    this?.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The field's full length is checked after every edit, so pasting text of exactly
            // textSize also moves focus, while longer text does not.
            if (this@setNextFocusEditText.text.length == textSize) {
                nextEditText.requestFocus()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
