// Stand-in for AndroidPdfViewer's OnDrawListener (library not served): draws over each page shown.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    /**
     * Called for each page on screen after it is drawn. The canvas is in document coordinates:
     * page {@code displayedPage} starts at y = displayedPage * pageHeight when pages are of one size.
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
