// Stand-in for AndroidPdfViewer's PDFView (library not served): shows a PDF's pages one under another, read and rendered by the served pdfbox-android, scrolled by dragging.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/** No pinch zoom: the zoom is always the minimum, 1. */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    private PDDocument document;
    private PDFRenderer renderer;
    /** Page sizes in points, as shown (rotation applied). */
    private float[] pageWidths = new float[0];
    private float[] pageHeights = new float[0];
    private Bitmap[] pageBitmaps = new Bitmap[0];
    private boolean fitEachPage;
    private OnDrawListener onDrawListener;
    private OnPageScrollListener onPageScrollListener;
    private float scrollOffset;
    private float lastTouchY;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public float getZoom() {
        return 1f;
    }

    public float getMinZoom() {
        return 1f;
    }

    public class Configurator {

        private final byte[] bytes;
        private boolean fitEachPage;
        private OnDrawListener onDrawListener;
        private OnPageScrollListener onPageScrollListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /** Pages take the view's width; WIDTH is the only policy there is. */
        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        /** True: each page takes the full width; false: the widest page does and the others keep its scale. */
        public Configurator fitEachPage(boolean fitEachPage) {
            this.fitEachPage = fitEachPage;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDrawListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScrollListener = listener;
            return this;
        }

        /** Opens the document and shows it from the first page; a document that can't be read shows nothing. */
        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator configurator) {
        close();
        fitEachPage = configurator.fitEachPage;
        onDrawListener = configurator.onDrawListener;
        onPageScrollListener = configurator.onPageScrollListener;
        scrollOffset = 0f;
        PDFBoxResourceLoader.init(getContext().getApplicationContext());
        try {
            // The document is read and its pages measured on the calling thread before load
            // returns. The library's PDFView decodes in a background task and lays the pages out
            // when that task finishes.
            document = PDDocument.load(configurator.bytes);
            renderer = new PDFRenderer(document);
            int count = document.getNumberOfPages();
            pageWidths = new float[count];
            pageHeights = new float[count];
            pageBitmaps = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                pageWidths[i] = turned ? box.getHeight() : box.getWidth();
                pageHeights[i] = turned ? box.getWidth() : box.getHeight();
            }
        } catch (IOException e) {
            Log.e(TAG, "can't read the document", e);
            close();
        }
        invalidate();
    }

    private float scale(int page) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (fitEachPage) {
            return width / pageWidths[page];
        }
        float widest = 1f;
        for (float w : pageWidths) {
            widest = Math.max(widest, w);
        }
        return width / widest;
    }

    private float documentHeight() {
        float height = 0f;
        for (int i = 0; i < pageHeights.length; i++) {
            height += Math.round(pageHeights[i] * scale(i));
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer == null || getWidth() == 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), -scrollOffset);
        float top = 0f;
        for (int i = 0; i < pageHeights.length; i++) {
            float s = scale(i);
            int width = Math.max(1, Math.round(pageWidths[i] * s));
            int height = Math.max(1, Math.round(pageHeights[i] * s));
            boolean visible = top + height > scrollOffset && top < scrollOffset + getHeight();
            if (visible) {
                Bitmap bitmap = pageBitmap(i, s);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(0, Math.round(top), width, Math.round(top) + height), null);
                }
                if (onDrawListener != null) {
                    onDrawListener.onLayerDrawn(canvas, width, height, i);
                }
            } else if (pageBitmaps[i] != null) {
                // Pages off screen give their memory back.
                pageBitmaps[i].recycle();
                pageBitmaps[i] = null;
            }
            top += height;
        }
        canvas.restore();
    }

    private Bitmap pageBitmap(int index, float scale) {
        Bitmap bitmap = pageBitmaps[index];
        if (bitmap != null && bitmap.getWidth() == Math.max(1, Math.round(pageWidths[index] * scale))) {
            return bitmap;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        try {
            // Whole pages are rendered here on the UI thread during onDraw. The library's view
            // renders parts of pages on a background thread and draws them once they are ready.
            bitmap = renderer.renderImage(index, scale);
        } catch (IOException e) {
            Log.e(TAG, "can't draw page " + index, e);
            bitmap = null;
        }
        pageBitmaps[index] = bitmap;
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null) {
            return false;
        }
        // Only dragging scrolls, and the view stops as soon as the finger lifts. The library's
        // view also flings and zooms on a double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollDocument(lastTouchY - event.getY());
                lastTouchY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollDocument(float dy) {
        float maxOffset = Math.max(0f, documentHeight() - getHeight());
        float offset = Math.max(0f, Math.min(maxOffset, scrollOffset + dy));
        if (offset == scrollOffset) {
            return;
        }
        scrollOffset = offset;
        invalidate();
        if (onPageScrollListener != null) {
            int page = 0;
            float bottom = 0f;
            for (int i = 0; i < pageHeights.length; i++) {
                bottom += Math.round(pageHeights[i] * scale(i));
                page = i;
                if (scrollOffset < bottom) {
                    break;
                }
            }
            onPageScrollListener.onPageScrolled(page, maxOffset == 0f ? 0f : scrollOffset / maxOffset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        close();
    }

    private void close() {
        for (Bitmap bitmap : pageBitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        pageBitmaps = new Bitmap[0];
        pageWidths = new float[0];
        pageHeights = new float[0];
        renderer = null;
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.w(TAG, "can't close the document", e);
            }
            document = null;
        }
    }
}
