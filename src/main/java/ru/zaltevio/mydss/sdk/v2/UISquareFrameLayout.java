package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that always measures square, taking the smaller usable side.
 */
class UISquareFrameLayout extends FrameLayout {

    public UISquareFrameLayout(final Context context) {
        super(context);
    }

    public UISquareFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public UISquareFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both sizes are 0 only when neither spec gives a size. The children are measured freely
        // and the result is trimmed to the smaller side, so 120x80 becomes 80x80.
        if ((widthSpecSize == 0) && (heightSpecSize == 0)) {
            // If there are no constraints on size, let FrameLayout measure
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Make the measured result square using the smaller side
            int minSize = Math.min(getMeasuredWidth(), getMeasuredHeight());

            setMeasuredDimension(minSize, minSize);

            return;
        }

        int squareSpec;
        // Only one side known: use it for both, e.g. 0 and 300 gives 300. Both known: 400x300
        // gives 300x300.
        if ((widthSpecSize == 0) || (heightSpecSize == 0)) {
            // If only one constraint is set, use it
            squareSpec = Math.max(widthSpecSize, heightSpecSize);
        } else {
            // If both constraints are set - use smallest of them!
            squareSpec = Math.min(widthSpecSize, heightSpecSize);
        }

        // Convert back size to specs
        squareSpec = MeasureSpec.makeMeasureSpec(squareSpec, MeasureSpec.EXACTLY);

        // Both specs are EXACTLY, so children are measured against the same square.
        super.onMeasure(squareSpec, squareSpec);
    }
}
