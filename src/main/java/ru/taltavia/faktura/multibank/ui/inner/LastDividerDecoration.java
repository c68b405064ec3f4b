package ru.taltavia.faktura.multibank.ui.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider between rows and after the last one too (the list ends with a line).
 */
public class LastDividerDecoration extends DividerDecoration {
    private final Drawable drawable;
    private boolean hasEmptyRow;

    public LastDividerDecoration(Context context) {
        super(context);
        drawable = null;
    }

    public LastDividerDecoration(Context context, int drawableRes) {
        super(context);
        drawable = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * The list ends with an empty row: no line is drawn under that row.
     */
    public void setHasEmptyRow(boolean hasEmptyRow) {
        this.hasEmptyRow = hasEmptyRow;
    }

    @Override
    protected boolean drawAfter(RecyclerView parent, View child) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return !hasEmptyRow || adapter == null
                || parent.getChildAdapterPosition(child) != adapter.getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            super.onDraw(c, parent, state);
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int h = Math.max(height, drawable.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!drawAfter(parent, child)) continue;
            drawable.setBounds(left, child.getBottom(), right, child.getBottom() + h);
            drawable.draw(c);
        }
    }
}
