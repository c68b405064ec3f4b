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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getAnimTime() > 0) {
            // The reveal needs the view's size, so it starts once the view is laid out.
            view.post(() -> {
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
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        animator.setDuration(getAnimTime() > 0 ? getAnimTime() : AnimUtils.MEDIUM_DURATION);
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    protected void onCloseCircularRevealAnimation() {
        final View view = getView();
        if (view == null || !view.isAttachedToWindow()) return;
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(cx, cy);
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
        animator.setDuration(getAnimTime() > 0 ? getAnimTime() : AnimUtils.MEDIUM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }
}
