/*
 * Holds setRefreshing calls made before the first measure in preMeasureRefreshing and replays the
 * last one once measured. After that every call goes straight to SwipeRefreshLayout.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout whose refreshing flag can be set before it is laid out.
 */
public class SwipeRefreshExtendLayout extends SwipeRefreshLayout {
    private boolean measured;
    private boolean preMeasureRefreshing;

    public SwipeRefreshExtendLayout(Context context) {
        super(context);
    }

    public SwipeRefreshExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            // The flag is set before the replay, so the replayed call reaches the superclass
            // instead of being held again.
            measured = true;
            setRefreshing(preMeasureRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (measured) {
            super.setRefreshing(refreshing);
        } else {
            preMeasureRefreshing = refreshing;
        }
    }
}
