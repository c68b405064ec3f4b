package ru.taltavia.faktura.multibank.ui.inner;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the products list: a gap between the product cards.
 */
public class FinanceLimitDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public FinanceLimitDecoration(Context context) {
        space = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, space, 0, space);
    }
}
