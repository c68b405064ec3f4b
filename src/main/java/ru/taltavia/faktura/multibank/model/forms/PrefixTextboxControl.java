/*
 * Keeps an optional prefix beside an ordinary text field and puts it in front of the typed text
 * whenever the value is read.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A text field with a fixed beginning (e.g. the code that starts a budget payment's purpose): the
 * prefix is shown and sent before what the user types.
 */
public class PrefixTextboxControl extends TextboxControl {
    private String prefix;

    public PrefixTextboxControl(Context context) {
        super(context);
    }

    public PrefixTextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
        setErrorHint(TextUtils.isEmpty(prefix) ? null : prefix);
    }

    @Override
    public String getValue() {
        String typed = super.getValue();
        // With no prefix the typed text passes unchanged; with prefix "AB", typing "12" gives
        // "AB12" and an empty field gives just "AB".
        if (TextUtils.isEmpty(prefix)) return typed;
        return TextUtils.isEmpty(typed) ? prefix : prefix + typed;
    }
}
