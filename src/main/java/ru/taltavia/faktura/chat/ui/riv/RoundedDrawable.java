/*
 * Wraps a Bitmap in a BitmapShader on an anti-aliased Paint and fills an oval or a rounded
 * rectangle with it, so the image shows only inside that shape. onBoundsChange stores the bounds
 * and sets the shader matrix so the bitmap covers them, centre-cropped. The drawable has nothing
 * in place to draw until its bounds are set. fromBitmap and fromDrawable let a null input pass
 * through, and the setters return this for chaining.
 */
package ru.taltavia.faktura.chat.ui.riv;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with round corners or as an oval (the image is scaled to fill the bounds and
 * centred).
 */
public class RoundedDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private boolean oval;
    private float cornerRadius;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels, covering any sliver the scaled bitmap misses through float
        // rounding.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    /**
     * The drawable as a RoundedDrawable when it can be drawn into a bitmap (it has a size); else
     * the drawable itself.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        // An existing RoundedDrawable comes back as the same instance, so wrapping twice keeps its
        // oval and radius settings.
        if (drawable == null || drawable instanceof RoundedDrawable) return drawable;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            return bm == null ? drawable : new RoundedDrawable(bm);
        }
        // The larger of intrinsic size and current bounds is used. For example, a drawable with no
        // intrinsic size (-1) and bounds of 120x80 is rasterised at 120x80.
        int width = Math.max(drawable.getIntrinsicWidth(), drawable.getBounds().width());
        int height = Math.max(drawable.getIntrinsicHeight(), drawable.getBounds().height());
        // With neither an intrinsic size nor bounds there is nothing to rasterise, so the drawable
        // is returned unrounded.
        if (width <= 0 || height <= 0) return drawable;
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // getBounds returns the live Rect that setBounds overwrites, so it is copied first to put
        // the caller's bounds back after drawing.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return new RoundedDrawable(bm);
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidateSelf();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // Cover scaling takes the larger ratio. For a 200x100 bitmap in 100x100 bounds, the scales
        // are 0.5 and 1.0, so 1.0 is used. The translate then shifts x by (100 - 200) / 2 = -50,
        // cropping 50px from each side.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        // The matrix moves the image inside the shape while the shape itself stays on rect.
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            // cornerRadius stays 0 until setCornerRadius is called, which gives square corners.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the oval or rounded corners are left transparent, so the drawable is
        // always reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
