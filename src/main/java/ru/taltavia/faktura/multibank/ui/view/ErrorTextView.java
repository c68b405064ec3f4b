/*
 * Shows one line of status text under a form field, choosing between an error, a stored hint and
 * nothing. Every call except hideErrorHard goes through update, and hasError records whether the
 * error branch won, so setErrorHint knows not to replace a shown error.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The line under a form field: the error when there is one (red), else the field's hint (grey),
 * else nothing.
 */
public class ErrorTextView extends AppCompatTextView {
    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int HINT_COLOR = Color.parseColor("#757575");
    private String errorHint;
    private boolean hasError;

    /**
     * Calling update(null) here leaves the view GONE, since no hint is stored yet.
     */
    public ErrorTextView(Context context) {
        super(context);
        update(null);
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        update(null);
    }

    public ErrorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        update(null);
    }

    /**
     * The error comes first, then the hint, then nothing. An empty error string counts as no
     * error, so showError("") shows the hint.
     */
    private void update(String error) {
        hasError = !TextUtils.isEmpty(error);
        if (hasError) {
            setText(error);
            setTextColor(ERROR_COLOR);
            setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(errorHint)) {
            setText(errorHint);
            setTextColor(HINT_COLOR);
            setVisibility(VISIBLE);
        } else {
            setText(null);
            setVisibility(GONE);
        }
    }

    public void showError(String error) {
        update(error);
    }

    public void hideError() {
        update(null);
    }

    /**
     * Hides the line, the hint included.
     */
    public void hideErrorHard() {
        hasError = false;
        setText(null);
        setVisibility(GONE);
    }

    /**
     * While an error is shown the hint is only stored, and it appears at the next hideError.
     */
    public void setErrorHint(String hint) {
        errorHint = hint;
        if (!hasError) update(null);
    }

    public boolean hasError() {
        return hasError;
    }
}
