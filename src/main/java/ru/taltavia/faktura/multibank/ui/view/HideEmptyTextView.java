/*
 * A text view that hides itself whenever its text is null or empty; both HTML helpers end in
 * setText, so that rule covers them too.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that is gone while its text is empty.
 */
public class HideEmptyTextView extends AppCompatTextView {
    public HideEmptyTextView(Context context) {
        super(context);
    }

    public HideEmptyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideEmptyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView's other setText overloads reach this one, so any text change, null included,
     * updates the visibility.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Shows the bank's HTML text (an info block). Links in it open on tap when clickableLinks is
     * set; the image getter draws its pictures (null: none).
     */
    public void setHtmlText(String html, Html.ImageGetter imageGetter, boolean clickableLinks) {
        // A null html clears the text and so hides the view; when clickableLinks is false, a
        // movement method set earlier is left in place.
        setText(html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        if (clickableLinks) setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds one more HTML part after the text shown, on a new line; tells whether anything was added.
     */
    public boolean addHtmlText(String html, boolean clickableLinks) {
        if (TextUtils.isEmpty(html)) return false;
        // Copies the current text with its spans, so earlier links and styles survive; a newline
        // goes in only when something is already shown, e.g. "A" plus "<b>B</b>" gives "A", a
        // newline and a bold "B".
        SpannableStringBuilder text = new SpannableStringBuilder(getText() == null ? "" : getText());
        if (text.length() > 0) text.append('\n');
        text.append(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        setText(text);
        if (clickableLinks) setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }
}
