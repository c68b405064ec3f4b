/*
 * Shows every image set through setImageDrawable or setImageBitmap as an oval. It converts the
 * image with RoundedDrawable.fromDrawable and switches on oval mode, which gives a circle when the
 * view is square.
 */
package ru.taltavia.faktura.chat.ui.riv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its picture as a circle (the avatar of the profile).
 */
public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable rounded = RoundedDrawable.fromDrawable(drawable);
        // A drawable that fromDrawable could not convert, such as null or one without a size, is
        // shown unchanged and not clipped.
        if (rounded instanceof RoundedDrawable) ((RoundedDrawable) rounded).setOval(true);
        super.setImageDrawable(rounded);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Bitmaps go through setImageDrawable so they get the same oval treatment.
        setImageDrawable(bm == null ? null : RoundedDrawable.fromBitmap(bm));
    }
}
