// Stand-in for eightbitlab BlurView (library not served): a FrameLayout that draws the blurred content of a root view behind its children.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Lacks the library's setOverlayColor, setBlurEnabled and setBlurAutoUpdate.
 */
public class BlurView extends FrameLayout {

    /** The root is drawn into a bitmap this many times smaller than the view, then blurred. */
    private static final int SCALE = 8;

    private ViewGroup root;
    private Drawable frameClearDrawable;
    private RenderScriptBlur blurAlgorithm;
    private float blurRadius = 16f;
    private boolean capturing;
    private Bitmap blurred;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootLocation = new int[2];
    private final int[] ownLocation = new int[2];

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** The view whose content shows blurred through this one. */
    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        invalidate();
        return this;
    }

    /** Drawn under the root's content, so transparent parts of the root don't blur to black. */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        this.frameClearDrawable = drawable;
        invalidate();
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        this.blurAlgorithm = algorithm;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        invalidate();
        return this;
    }

    /** The blur is taken again on every draw, so a fixed or moving matrix makes no difference here. */
    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    /** The root is captured before each frame, outside its own drawing, which must not be re-entered. */
    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        if (blurred != null) {
            blurred.recycle();
        }
        // A new bitmap is made and blurred for every frame, where BlurView keeps one bitmap per
        // size and updates it in place.
        blurred = isShown() ? blurRoot() : null;
        return true;
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDraw);
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        // While the root is being captured this view draws nothing, so it doesn't blur itself.
        if (capturing) {
            return;
        }
        if (blurred != null) {
            canvas.drawBitmap(blurred, new Rect(0, 0, blurred.getWidth(), blurred.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        super.draw(canvas);
    }

    private Bitmap blurRoot() {
        int w = getWidth() / SCALE;
        int h = getHeight() / SCALE;
        if (root == null || blurAlgorithm == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas capture = new Canvas(bitmap);
        root.getLocationOnScreen(rootLocation);
        getLocationOnScreen(ownLocation);
        capture.scale(1f / SCALE, 1f / SCALE);
        capture.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
            frameClearDrawable.draw(capture);
        }
        capturing = true;
        try {
            root.draw(capture);
        } finally {
            capturing = false;
        }
        blurAlgorithm.blur(bitmap, blurRadius / SCALE);
        return bitmap;
    }
}
