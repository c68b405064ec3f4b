/*
 * Runs small view animations with ViewPropertyAnimator or a ValueAnimator. The shared durations
 * are in milliseconds.
 */
package ru.taltavia.faktura.multibank.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view animations shared by screens.
 */
public class AnimUtils {
    public static final long SHORT_DURATION = 200;
    public static final long MEDIUM_DURATION = 300;
    public static final long LONG_DURATION = 500;

    public static void appearWithAnimationAlpha(View view) {
        // The alpha is set to 0 before the view becomes visible, so it never flashes at full
        // opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(MEDIUM_DURATION).start();
    }

    /**
     * Shows (show=true) or hides the view with a fade; without animation the visibility is set at once.
     */
    public static void fade(View view, boolean show, boolean animate, long duration) {
        if (!animate) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            view.setAlpha(1f);
            return;
        }
        // A cancelled hide does not run its end action, so a show that starts mid-fade is not
        // switched to GONE afterwards.
        view.animate().cancel();
        if (show) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).start();
        } else {
            view.animate().alpha(0f).setDuration(duration)
                    .withEndAction(() -> {
                        view.setVisibility(View.GONE);
                        // Alpha goes back to 1 after hiding, so a later plain
                        // setVisibility(VISIBLE) shows the view fully.
                        view.setAlpha(1f);
                    }).start();
        }
    }

    public static void rotate(View view, boolean expanded, long duration) {
        // The rotation is absolute, 180 when expanded and 0 when collapsed, so repeating a call
        // changes nothing.
        view.animate().rotation(expanded ? 180f : 0f).setDuration(duration).start();
    }

    public static void resizeHeight(View view, int height, Runnable endAction) {
        // Animates from the current laid-out height to the target, for example from 0 to 300 px.
        // The view must already have layout params, which are rewritten on every frame.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.setDuration(MEDIUM_DURATION);
        animator.addUpdateListener(a -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) a.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // onAnimationEnd also fires when the animator is cancelled, so endAction runs in
                // that case too.
                if (endAction != null) endAction.run();
            }
        });
        animator.start();
    }
}
