package ru.taltavia.faktura.multibank.ui.inner;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import ru.taltavia.faktura.multibank.ui.view.RobotoTextView;

/**
 * Draws a part of a text in one of the Roboto faces (e.g. the currency sign of a sum).
 */
public class RobotoTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public RobotoTypefaceSpan(Context context, String typefaceValue) {
        typeface = RobotoTextView.getTypeface(typefaceValue);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        apply(tp);
    }
}
