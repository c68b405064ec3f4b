/*
 * A RecyclerView with a fixed horizontal LinearLayoutManager and a PagerSnapHelper, so a scroll
 * settles on a single item. On every scroll step, applyTransformation rescales the laid-out
 * children through the transformer. When scrolling goes idle, and after an adapter change or a
 * programmatic scroll, notifyCurrent finds the snapped view and tells listeners. currentItem is
 * the shared state that keeps the same position from being reported twice.
 */
package ru.taltavia.faktura.multibank.ui.view.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list that stops on one item at a time, tells listeners which item is current and
 * scales the items with an optional ScaleTransformer.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener {
        void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition);
    }

    /**
     * Listeners are called in the order they were added; none are ever removed here.
     */
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ScaleTransformer transformer;
    /**
     * Last position reported to listeners; it is reset to NO_POSITION on setAdapter so that the
     * new adapter's item gets reported even if it has the same index.
     */
    private int currentItem = NO_POSITION;
    /**
     * Used only as the delay before the check after smoothScrollToPosition (twice this value, 300
     * ms by default); it does not change scroll speed.
     */
    private int transitionTime = 150;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformation();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) notifyCurrent();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        currentItem = NO_POSITION;
        // Posted because right after setting the adapter no children are laid out yet, so nothing
        // could be scaled or snapped.
        post(() -> {
            applyTransformation();
            notifyCurrent();
        });
    }

    private void notifyCurrent() {
        View snap = snapHelper.findSnapView(layoutManager);
        // With no snap view, for example before layout, this falls back to position 0 when the
        // adapter has items, and listeners then get a null holder.
        int pos = snap == null ? (getAdapter() != null && getAdapter().getItemCount() > 0 ? 0 : NO_POSITION)
                : getChildAdapterPosition(snap);
        // Skips duplicates: going idle again on the same item, or a delayed check after the idle
        // listener has already reported, does nothing.
        if (pos == NO_POSITION || pos == currentItem) return;
        currentItem = pos;
        ViewHolder holder = snap == null ? null : getChildViewHolder(snap);
        for (OnItemChangedListener l : listeners) {
            l.onCurrentItemChanged(holder, pos);
        }
    }

    private void applyTransformation() {
        if (transformer == null) return;
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Offset is measured in item widths: with a 1000 px view (centre 500) and a child from
            // 600 to 900, (750 − 500) / 300 ≈ 0.83. The max with 1 avoids dividing by zero for a
            // child of width 0.
            float width = Math.max(1, child.getWidth());
            transformer.transformItem(child, (childCenter - center) / width);
        }
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        listeners.add(listener);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransformation();
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTime = millis;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        // A fallback check after the smooth scroll should be done; if the idle callback has
        // already reported, the deduplication makes this a no-op.
        postDelayed(this::notifyCurrent, transitionTime * 2L);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Posted so the snap view is looked up after the jump has been laid out.
        post(this::notifyCurrent);
    }
}
