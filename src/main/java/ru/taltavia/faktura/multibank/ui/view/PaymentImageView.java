/*
 * Image view with a rounded-rectangle background built from styled attributes. In the activated or
 * pressed state, a selection-colored layer is drawn over the base shape. Changing the primary
 * color rebuilds the background. When not filled, the image is also tinted with that color.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.Metrics;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class PaymentImageView extends AppCompatImageView {

    private int primaryColor;
    private boolean filled;
    private int cornerRadius;

    /**
     * This constructor skips init, so no background is set and the fields keep Java defaults (0,
     * false, 0) until changed.
     */
    public PaymentImageView(Context context) {
        super(context);
    }

    public PaymentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PaymentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaymentImageView, 0, 0);
        // Attributes are read by index: 2 is the primary color (default white), 1 is filled
        // (default true), 0 is the corner radius (default 18dp).
        primaryColor = a.getColor(2, ContextCompat.getColor(getContext(),
                R.color.white));
        filled = a.getBoolean(1, true);
        cornerRadius = (int) a.getDimension(0,Metrics.dpToPx(18));
        a.recycle();

        UiUtils.setBackgroundCompat(this, createBg());
    }

    public void setPrimaryColorRes(@ColorRes int colorRes) {
        setPrimaryColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
        UiUtils.setBackgroundCompat(this, createBg());
        // When not filled, the icon gets the same color as the background.
        if (!filled) setColorFilter(color);
    }

    /**
     * Only stores the flag; the selection layer and tint change on the next setPrimaryColor.
     */
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    private Drawable createBg() {
        Drawable normal = createBaseDrawable();
        Drawable shape = createSelectedDrawable();
        Drawable[] layers = new Drawable[]{normal, shape};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first matching state, so the empty state set, which matches
        // anything, must be added last.
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, layerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }

    private Drawable createBaseDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        // A transparent primary color is replaced by the new_app_F8F8F8 color so the base shape
        // stays visible.
        drawable.setColor(primaryColor == (getResources().getColor ( R.color.transparent_color) ) ? getResources().getColor(R.color.new_app_F8F8F8) : primaryColor);
        return drawable;
    }

    private Drawable createSelectedDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(ContextCompat.getColor(getContext(), filled ? R.color.template_selected : R.color.category_selected));
        return drawable;
    }
}
