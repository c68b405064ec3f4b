// Stand-in for jp.shts StoriesProgressView (library not served): a row of segments that fill one after another by the looper's clock and report each step to a listener.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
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

    /** How often a filling segment is redrawn, in milliseconds. */
    private static final long TICK_MS = 16L;

    private final List<View> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Moves the current segment on by the looper's clock (not by display frames, so the time a segment takes is its duration). */
    private final Runnable tick = this::tick;
    private long storyDuration = 2000L;
    private int current = -1;
    /** the current segment is filling (or paused while filling) */
    private boolean running;
    private boolean paused;
    /** when the current segment last started or resumed, and how long it had filled before that */
    private long resumedAt;
    private long filledBefore;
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
        stopFilling();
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
        if (running) {
            finishSegment();
        }
    }

    /** Empties the current segment and starts the previous one again (the first one restarts). */
    public void reverse() {
        if (current < 0) {
            return;
        }
        stopFilling();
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
        if (running && !paused) {
            paused = true;
            filledBefore += SystemClock.uptimeMillis() - resumedAt;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (running && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFilling();
    }

    private void startSegment(int index) {
        current = index;
        running = true;
        paused = false;
        filledBefore = 0;
        resumedAt = SystemClock.uptimeMillis();
        bars.get(index).setScaleX(0f);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (!running || paused) {
            return;
        }
        long filled = filledBefore + SystemClock.uptimeMillis() - resumedAt;
        if (filled >= storyDuration) {
            finishSegment();
        } else {
            bars.get(current).setScaleX(storyDuration <= 0 ? 1f : (float) filled / storyDuration);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Fills the current segment and starts the next one, or reports that the last one is done. */
    private void finishSegment() {
        stopFilling();
        int index = current;
        bars.get(index).setScaleX(1f);
        if (index < bars.size() - 1) {
            startSegment(index + 1);
            if (listener != null) {
                listener.onNext();
            }
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    private void stopFilling() {
        running = false;
        paused = false;
        handler.removeCallbacks(tick);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
