/*
 * Opens its stored url through an ACTION_VIEW intent started from the clicked view's context, and
 * draws the link without an underline.
 */
package ru.taltavia.faktura.multibank.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable link in a text that opens its url in the browser.
 */
public class UrlClickableSpan extends ClickableSpan {
    private final String url;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        // Any exception from parsing the url or starting the activity, such as
        // ActivityNotFoundException, is swallowed, so the tap then has no effect.
        try {
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
            // no browser: nothing to open
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The super call keeps the paint's link colour; only the underline is switched off.
        ds.setUnderlineText(false);
    }
}
