package ru.taltavia.faktura.multibank.ui.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line under every row of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    protected final Paint paint = new Paint();
    protected final int height;

    public DividerDecoration(Context context) {
        paint.setColor(0x1F000000);
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    protected boolean drawAfter(RecyclerView parent, View child) {
        return true;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!drawAfter(parent, child)) continue;
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
