/*
 * An AppCompatImageView whose visibility follows its image: a null drawable or resource id 0 makes
 * it GONE, and any other image makes it VISIBLE.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that is gone while it has no image.
 */
public class HideEmptyImageView extends AppCompatImageView {
    public HideEmptyImageView(Context context) {
        super(context);
    }

    public HideEmptyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideEmptyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setVisibility(drawable == null ? GONE : VISIBLE);
    }

    @Override
    public void setImageResource(int resId) {
        // Resource id 0 means no image; sending it through setImageDrawable(null) clears the
        // picture and hides the view in one place.
        if (resId == 0) {
            setImageDrawable(null);
        } else {
            super.setImageResource(resId);
            setVisibility(VISIBLE);
        }
    }
}
