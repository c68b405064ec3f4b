// Stand-in for AndroidPdfViewer's FitPolicy (library not served): how pages are scaled into the view.
package com.github.barteksc.pdfviewer.util;

/**
 * Only WIDTH here; the library also has HEIGHT and BOTH.
 */
public enum FitPolicy {
    /** Pages take the view's width. */
    WIDTH
}
