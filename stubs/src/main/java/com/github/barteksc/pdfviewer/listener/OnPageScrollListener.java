// Stand-in for the pdfviewer library (not served by the registry): the listener the signing SDK uses.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
