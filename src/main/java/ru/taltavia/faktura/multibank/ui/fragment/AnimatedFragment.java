/*
 * Base for screens that play a circular reveal when they open and close. generateArgs stores the
 * centre of the launching view, in window coordinates, in the fragment's arguments.
 * getRevealCenter turns that centre into the screen view's own coordinates, or falls back to the
 * view's middle. onViewCreated schedules onOpen after layout, but only on a fresh creation and
 * only when getAnimTime is above zero. Subclasses override onOpen and onClose to call the two
 * reveal helpers, so getAnimTime sets both whether the screen animates and for how long.
 */
package ru.taltavia.faktura.multibank.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;

import ru.taltavia.faktura.multibank.ui.animation.AnimUtils;

/**
 * A screen that can play an opening animation and a closing one before it is popped: BaseActivity
 * calls onClose() on back and pops the screen getAnimTime() ms later (0 = no animation, popped at
 * once).
 */
public abstract class AnimatedFragment extends BaseFragment {
    /**
     * Argument keys for the reveal centre's x and y in window coordinates.
     */
    private static final String ANIM_CX = "anim_cx";
    private static final String ANIM_CY = "anim_cy";

    /**
     * Keeps the centre of the view the screen was opened from: the reveal animations grow from and
     * shrink to that point.
     */
    public void generateArgs(View startView) {
        // Existing arguments are reused rather than replaced, so keys put by a subclass's factory
        // survive; call this before the fragment is shown.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        int[] location = new int[2];
        startView.getLocationInWindow(location);
        // Example: a 100×40 view at window position (20, 300) stores the centre (70, 320).
        args.putInt(ANIM_CX, location[0] + startView.getWidth() / 2);
        args.putInt(ANIM_CY, location[1] + startView.getHeight() / 2);
    }

    private int[] getRevealCenter(View view) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ANIM_CX)) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Subtracting this view's window position gives view-local coordinates, as
            // createCircularReveal expects. Example: stored (70, 320) with the view at (0, 80)
            // gives (70, 240).
            return new int[]{args.getInt(ANIM_CX) - location[0], args.getInt(ANIM_CY) - location[1]};
        }
        // Without a stored centre the reveal grows from and shrinks to the middle of the view.
        return new int[]{view.getWidth() / 2, view.getHeight() / 2};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation savedInstanceState is non-null, so the opening animation is not
        // replayed.
        if (savedInstanceState == null && getAnimTime() > 0) {
            // The reveal needs the view's size, so it starts once the view is laid out.
            view.post(() -> {
                // The posted runnable can run after the fragment was removed; isAdded skips onOpen
                // then.
                if (isAdded()) onOpen();
            });
        }
    }

    /**
     * Duration of the closing animation in ms; 0 means the screen closes without one.
     */
    public long getAnimTime() {
        return 0;
    }

    public void onOpen() {
    }

    public void onClose() {
    }

    protected void onOpenCircularRevealAnimation() {
        View view = getView();
        if (view == null || !view.isAttachedToWindow()) return;
        int[] center = getRevealCenter(view);
        // The diagonal is at least the distance from any point inside the view to its farthest
        // corner, so the circle covers the whole view. Example: 1080×1920 gives about 2203.
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, center[0], center[1], 0, radius);
        // Falls back to MEDIUM_DURATION when a subclass calls the helper while getAnimTime is 0.
        animator.setDuration(getAnimTime() > 0 ? getAnimTime() : AnimUtils.MEDIUM_DURATION);
        // Made visible before starting, so the view is drawn through the growing circle.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    protected void onCloseCircularRevealAnimation() {
        final View view = getView();
        // Skipped when the view is gone or detached, since the animator cannot start on a detached
        // view.
        if (view == null || !view.isAttachedToWindow()) return;
        int[] center = getRevealCenter(view);
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, center[0], center[1], radius, 0);
        animator.setDuration(getAnimTime() > 0 ? getAnimTime() : AnimUtils.MEDIUM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden once the circle reaches radius 0, so the full view does not reappear
                // before the screen is popped.
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }
}
