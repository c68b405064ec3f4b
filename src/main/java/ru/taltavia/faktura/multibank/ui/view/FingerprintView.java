/*
 * Image view that shows fingerprint animated vector drawables and tints its circular background to
 * match the current state. init loads four drawables and starts on the scan image. onSuccess,
 * onError and onReset each swap in a drawable, start its animation and animate the background to a
 * new color. Each background animation starts from the last color applied.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class FingerprintView extends AppCompatImageView {

    private AnimatedVectorDrawable showFingerprint;
    private AnimatedVectorDrawable scanFingerprint;
    private AnimatedVectorDrawable fingerprintToTick;
    private AnimatedVectorDrawable fingerprintToCross;

    /**
     * Holds the last color applied, so the next transition animates from it rather than from the
     * drawable's current color.
     */
    private int backgroundColor;

    public FingerprintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FingerprintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();

        backgroundColor = ContextCompat.getColor(context, R.color.circle_default);
        // These casts require each drawable resource to inflate as an AnimatedVectorDrawable.
        showFingerprint = (AnimatedVectorDrawable) ContextCompat.getDrawable(context, R.drawable.show_fingerprint);
        scanFingerprint = (AnimatedVectorDrawable) ContextCompat.getDrawable(context, R.drawable.scan_fingerprint);
        fingerprintToTick = (AnimatedVectorDrawable) ContextCompat.getDrawable(context, R.drawable.fingerprint_to_tick);
        fingerprintToCross = (AnimatedVectorDrawable) ContextCompat.getDrawable(context, R.drawable.fingerprint_to_cross);

        setImageDrawable(scanFingerprint);
        // At this point backgroundColor is already the default color, so this animates default to
        // default.
        setCircleColor(UiUtils.getColor(R.color.circle_default));
    }

    private void setCircleColor(@ColorInt int color) {
        Drawable background = getBackground();
        // Without a background nothing animates and backgroundColor keeps its old value.
        if (background != null) {
            // ofArgb animates the "color" property through the background's setColor method, so
            // the background must expose one.
            ObjectAnimator.ofArgb(background, "color", backgroundColor, color).start();
            backgroundColor = color;
        }
    }

    public void onSuccess() {
        setImageDrawable(fingerprintToTick);
        fingerprintToTick.start();
        setCircleColor(UiUtils.getColor(R.color.circle_success));
    }

    public void onError() {
        setImageDrawable(fingerprintToCross);
        fingerprintToCross.start();
        setCircleColor(UiUtils.getColor(R.color.circle_error));
    }

    public void onReset() {
        setImageDrawable(showFingerprint);
        showFingerprint.start();
        setCircleColor(UiUtils.getColor(R.color.circle_default));
    }
}
