// Stand-in for the pdfviewer library (not served by the registry): a view that takes PDF bytes, counts
// their pages and draws each as a plain white sheet with a caption, calling the draw listener per page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private byte[] document;
    private int pageCount;
    private OnDrawListener onDrawListener;
    private OnPageScrollListener onPageScrollListener;
    private float zoom = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMinZoom() {
        return 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null) return;
        int pages = Math.max(pageCount, 1);
        float pageHeight = (float) getHeight() / pages;
        for (int i = 0; i < pages; i++) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, i * pageHeight, getWidth(), (i + 1) * pageHeight - 4, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(32f);
            canvas.drawText("PDF " + (i + 1) + "/" + pages, 16, i * pageHeight + 48, paint);
            if (onDrawListener != null) onDrawListener.onLayerDrawn(canvas, getWidth(), pageHeight, i);
        }
    }

    public class Configurator {
        private final byte[] bytes;
        private OnDrawListener draw;
        private OnPageScrollListener scroll;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.draw = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.scroll = listener;
            return this;
        }

        public void load() {
            document = bytes;
            onDrawListener = draw;
            onPageScrollListener = scroll;
            pageCount = 0;
            if (bytes != null) {
                Matcher m = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                while (m.find()) pageCount++;
            }
            if (onPageScrollListener != null) onPageScrollListener.onPageScrolled(0, 0f);
            invalidate();
        }
    }
}
