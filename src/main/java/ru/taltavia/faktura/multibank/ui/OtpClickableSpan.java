/*
 * Base for clickable confirmation-text spans; subclasses supply onClick, and the link is always
 * drawn underlined.
 */
package ru.taltavia.faktura.multibank.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable part of a confirmation text (e.g. "send the code again"), underlined in the link colour.
 */
public abstract class OtpClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
