/*
 * A View that draws a rounded track and, over it, a rounded bar whose width is the progress share
 * of the view's width.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar of how much of a limit is used (0..1): the used part in the accent colour over a grey
 * track; above the limit it is red.
 */
public class ProgressLayout extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint used = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x1F000000);
        used.setColor(0xFF4CAF50);
    }

    public void setCurrentProgress(double progress) {
        // Negative values clamp to 0. Values above 1 are kept, switch the bar to its second colour
        // and are drawn at full width; e.g. 1.5 fills the bar and 0.25 fills a quarter of it.
        this.progress = Math.max(0, progress);
        used.setColor(progress > 1 ? 0xFFF44336 : 0xFF4CAF50);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 4 dp is the wanted height; resolveSize lets an exact or smaller limit from the parent
        // override it.
        int h = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius gives fully rounded ends.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, track);
        float w = (float) (getWidth() * Math.min(1, progress));
        if (w > 0) canvas.drawRoundRect(0, 0, w, getHeight(), r, r, used);
    }
}
