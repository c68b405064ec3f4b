package ru.taltavia.faktura.multibank.ui.inner;

import android.view.View;

/**
 * Shows the toolbar when the page is scrolled up and fades it away when it is scrolled down.
 */
public class FadeScrollBehavior {
    private static final long DURATION = 200;
    private View thresholdView;
    private boolean shown = true;

    public void setThresholdView(View view) {
        this.thresholdView = view;
    }

    public void onScrollChanged(boolean show) {
        if (thresholdView == null || show == shown) return;
        shown = show;
        thresholdView.animate().cancel();
        thresholdView.animate().alpha(show ? 1f : 0f).setDuration(DURATION)
                .withStartAction(() -> {
                    if (show) thresholdView.setVisibility(View.VISIBLE);
                })
                .withEndAction(() -> {
                    if (!show) thresholdView.setVisibility(View.INVISIBLE);
                }).start();
    }
}
