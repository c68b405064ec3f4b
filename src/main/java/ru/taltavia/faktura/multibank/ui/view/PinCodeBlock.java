/*
 * Draws a fixed row of PIN_LENGTH round dots and keeps the typed PIN in a StringBuilder. Every
 * change to the PIN (enterDigit, clearDigit, flip) ends in update, which rebuilds each dot's
 * background so that the first pin.length() dots are filled and the rest are only outlined.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of PIN dots: each entered digit fills one dot; full when all PIN_LENGTH digits are in.
 */
public class PinCodeBlock extends LinearLayout {
    public static final int PIN_LENGTH = 4;
    private final StringBuilder pin = new StringBuilder();
    private final View[] dots = new View[PIN_LENGTH];

    public PinCodeBlock(Context context) {
        this(context, null);
    }

    public PinCodeBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // This is 14 dp in pixels; each dot also gets half of it as its left and right margin, so
        // neighbours sit one dot-width apart.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
            dots[i] = dot;
        }
        update();
    }

    private void update() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(2, 0xFF607D8B);
            shape.setColor(i < pin.length() ? 0xFF607D8B : 0x00000000);
            dots[i].setBackground(shape);
        }
    }

    /**
     * Adds a digit; false when the block is already full.
     */
    public boolean enterDigit(String digit) {
        // Checked before appending, so a full PIN is never extended; the caller learns of the
        // refusal from the false result.
        if (isFill()) return false;
        pin.append(digit);
        update();
        return true;
    }

    public void clearDigit() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
            update();
        }
    }

    /**
     * Empties the block (after a wrong PIN or for the repeat entry) with a short turn of the dots.
     */
    public void flip() {
        pin.setLength(0);
        update();
        // The end action puts rotationX back to 0; otherwise the next flip would already stand at
        // 360 and would not turn.
        animate().rotationX(360f).setDuration(300).withEndAction(() -> setRotationX(0f)).start();
    }

    public String getPin() {
        return pin.toString();
    }

    public boolean isFill() {
        return pin.length() >= PIN_LENGTH;
    }
}
