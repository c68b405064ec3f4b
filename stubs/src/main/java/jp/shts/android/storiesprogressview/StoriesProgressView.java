// Stand-in for jp.shts StoriesProgressView (library not served): a row of segments that fill one after another and report each step to a listener.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        /** The next segment has started. */
        void onNext();

        /** The previous segment has started again. */
        void onPrev();

        /** The last segment has filled. */
        void onComplete();
    }

    private final List<View> bars = new ArrayList<>();
    private long storyDuration = 2000L;
    private int current = -1;
    private ValueAnimator animator;
    private StoriesListener listener;

    public StoriesProgressView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    /** Builds one empty segment per story. */
    public void setStoriesCount(int count) {
        stopAnimator();
        removeAllViews();
        bars.clear();
        current = -1;
        int height = dp(2);
        int gap = dp(2);
        for (int i = 0; i < count; i++) {
            FrameLayout segment = new FrameLayout(getContext());
            segment.setBackgroundColor(Color.argb(0x66, 0xff, 0xff, 0xff));
            View bar = new View(getContext());
            bar.setBackgroundColor(Color.WHITE);
            bar.setPivotX(0f);
            bar.setScaleX(0f);
            segment.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
            LayoutParams params = new LayoutParams(0, height, 1f);
            params.leftMargin = i == 0 ? 0 : gap;
            addView(segment, params);
            bars.add(bar);
        }
    }

    /** How long each segment takes to fill, in milliseconds. */
    public void setStoryDuration(long duration) {
        this.storyDuration = duration;
    }

    /** Starts filling the first segment. */
    public void startStories() {
        if (bars.isEmpty()) {
            return;
        }
        for (View bar : bars) {
            bar.setScaleX(0f);
        }
        startSegment(0);
    }

    /** Fills the current segment at once and moves on. */
    public void skip() {
        if (animator != null) {
            animator.end();
        }
    }

    /** Empties the current segment and starts the previous one again (the first one restarts). */
    public void reverse() {
        if (current < 0) {
            return;
        }
        stopAnimator();
        bars.get(current).setScaleX(0f);
        if (current > 0) {
            current--;
            bars.get(current).setScaleX(0f);
            startSegment(current);
            if (listener != null) {
                listener.onPrev();
            }
        } else {
            startSegment(current);
        }
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    private void startSegment(final int index) {
        current = index;
        final View bar = bars.get(index);
        final ValueAnimator segmentAnimator = ValueAnimator.ofFloat(0f, 1f);
        segmentAnimator.setDuration(storyDuration);
        segmentAnimator.setInterpolator(new LinearInterpolator());
        segmentAnimator.addUpdateListener(a -> bar.setScaleX((Float) a.getAnimatedValue()));
        segmentAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || animator != segmentAnimator) {
                    return;
                }
                animator = null;
                bar.setScaleX(1f);
                if (index < bars.size() - 1) {
                    startSegment(index + 1);
                    if (listener != null) {
                        listener.onNext();
                    }
                } else if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator = segmentAnimator;
        segmentAnimator.start();
    }

    private void stopAnimator() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
