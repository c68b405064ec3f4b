/*
 * Sets a TextView's height once layout is done, to the visible height of the CSPBio main layout
 * minus the view's BioRndView offset.
 */
package ru.ZalteVio.JCSP.tools.common.window;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import ru.ZalteVio.JCSP.tools.common.window.elements.BioRndView;

class BioLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @Override
    public void onGlobalLayout() {

        final Rect rect = new Rect();

        bio.mainLayout.getLocalVisibleRect(rect);

        // The cast requires the view to be a BioRndView. Example: a visible height of 800 with an
        // offset of 120 gives 680.
        final int screenHeight =
                rect.height() - ((BioRndView) view).getValidHeightOffset();

        view.setHeight(screenHeight);

        // Unregistering after the first call keeps later layout passes from resizing the view
        // again.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    final CSPBio bio;
    final TextView view;

    BioLayoutListener(CSPBio bio, TextView view) {
        this.bio = bio;
        this.view = view;
    }
} // End of the BioLayoutListener class.
