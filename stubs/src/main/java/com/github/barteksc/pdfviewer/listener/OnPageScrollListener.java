// Stand-in for AndroidPdfViewer's OnPageScrollListener (library not served): told when the document is scrolled.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {

    /**
     * @param page           the page at the top of the view
     * @param positionOffset how far the document is scrolled, from 0 (top) to 1 (bottom)
     */
    void onPageScrolled(int page, float positionOffset);
}
