/*
 * A NestedScrollView that passes each vertical scroll change to one optional listener; setting a
 * new listener replaces the old one, and null detaches it.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that reports its scroll position to a listener.
 */
public class ObservableScrollView extends NestedScrollView {
    public interface ScrollViewListener {
        /**
         * Gets the previous vertical offset first and the new one second.
         */
        void onScrollChanged(int oldScrollY, int scrollY);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass handles the change before the listener reacts; horizontal offsets are not
        // passed on.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(oldy, y);
        }
    }
}
