/*
 * Image view that draws both its image and its background as ovals using RoundedDrawable. updateBg
 * applies a PfmIcon's background and icon colors, or gray and white when there is no icon.
 * setPrimaryColor recolors an existing GradientDrawable background or creates a new oval one.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ru.taltavia.faktura.chat.ui.riv.RoundedDrawable;
import ru.taltavia.faktura.multibank.model.PfmIcon;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class PfmImageView extends AppCompatImageView {

    public PfmImageView(Context context) {
        super(context);
    }

    public PfmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfmImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Bitmaps are always wrapped and shown as ovals.
        super.setImageDrawable(RoundedDrawable.fromBitmap(bm).setOval(true));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable drawable2 = RoundedDrawable.fromDrawable(drawable);
        // fromDrawable can return something other than a RoundedDrawable, so the oval is set only
        // when it is one.
        if (drawable2 instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable2).setOval(true);
        }
        super.setImageDrawable(drawable2);
    }

    public void updateBg(PfmIcon icon) {
        if (icon == null) {
            setPrimaryColor(UiUtils.LIGHT_GRAY);
            setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            // A transparent background color removes the background, so a later setPrimaryColor
            // creates a new one.
            if (icon.getBackgroundColor() == UiUtils.TRANSPARENT) {
                UiUtils.setBackgroundCompat(this, null);
            } else {
                setPrimaryColor(icon.getBackgroundColor());
            }

            if (icon.getIconColor() == UiUtils.TRANSPARENT) {
                // A transparent icon color removes the tint, showing the image's own colors.
                clearColorFilter();
            } else {
                setColorFilter(icon.getIconColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * A GradientDrawable background is recolored in place; other background types are left
     * unchanged.
     */
    public void setPrimaryColor(int color) {
        Drawable bg = getBackground();
        if (bg == null) {
            UiUtils.setBackgroundCompat(this, createBg(color));
        } else if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setColor(color);
        }
    }

    private Drawable createBg(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);

        // Wrapped so the plain color fill is drawn as an oval.
        Drawable drawable = RoundedDrawable.fromDrawable(gradientDrawable);
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setOval(true);
        }
        return drawable;
    }
}
