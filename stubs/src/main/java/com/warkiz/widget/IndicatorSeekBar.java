// Stand-in for indicatorseekbar's IndicatorSeekBar (library not served): a seek bar with optional ticks and tick texts that shows its value over the thumb while dragged and reports progress to a listener.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Attributes (res/values/attrs_indicatorseekbar.xml) are read by name: isb_min, isb_max,
 * isb_progress, isb_ticks_count, isb_thumb_color, isb_track_progress_color,
 * isb_track_background_color.
 */
public class IndicatorSeekBar extends View {

    private static final String PROGRESS = "${PROGRESS}";
    private static final String TICK_TEXT = "${TICK_TEXT}";

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private int tickCount = 0;
    private String[] tickTexts;
    private String indicatorFormat = PROGRESS;
    private OnSeekChangeListener listener;
    private boolean dragging;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float textGap;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = dp(8);
        textGap = dp(4);
        trackPaint.setStrokeWidth(dp(2));
        trackPaint.setColor(Color.parseColor("#D7D7D7"));
        progressPaint.setStrokeWidth(dp(3));
        progressPaint.setColor(Color.parseColor("#FF4081"));
        thumbPaint.setColor(Color.parseColor("#FF4081"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "isb_min":
                    min = attrs.getAttributeFloatValue(i, min);
                    break;
                case "isb_max":
                    max = attrs.getAttributeFloatValue(i, max);
                    break;
                case "isb_progress":
                    progress = attrs.getAttributeFloatValue(i, progress);
                    break;
                case "isb_ticks_count":
                    tickCount = attrs.getAttributeIntValue(i, tickCount);
                    break;
                case "isb_thumb_color":
                    thumbPaint.setColor(color(attrs, i, thumbPaint.getColor()));
                    break;
                case "isb_track_progress_color":
                    progressPaint.setColor(color(attrs, i, progressPaint.getColor()));
                    break;
                case "isb_track_background_color":
                    trackPaint.setColor(color(attrs, i, trackPaint.getColor()));
                    break;
                // Other attributes the library reads, such as isb_show_indicator or
                // isb_tick_texts_array, are ignored here.
                default:
                    break;
            }
        }
        progress = adjust(progress);
    }

    private int color(AttributeSet attrs, int index, int fallback) {
        int res = attrs.getAttributeResourceValue(index, 0);
        return res != 0 ? ContextCompat.getColor(getContext(), res) : attrs.getAttributeIntValue(index, fallback);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        changeProgress(progress, false);
        invalidate();
    }

    public void setMin(float min) {
        this.min = min;
        changeProgress(progress, false);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        changeProgress(progress, false);
    }

    /** With two or more ticks the thumb stops only on ticks, spread evenly from min to max. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        changeProgress(progress, false);
        invalidate();
    }

    /** Texts of the ticks, first to last; ${TICK_TEXT} in the indicator format stands for them. */
    public void customTickTexts(String[] tickTexts) {
        // Here the texts only feed the indicator text and are never drawn under the ticks, as the
        // library can do with isb_show_tick_texts.
        this.tickTexts = tickTexts;
        invalidate();
    }

    /** The text over the thumb: ${PROGRESS} and ${TICK_TEXT} are replaced by their values. */
    public void setIndicatorTextFormat(String format) {
        this.indicatorFormat = format;
        invalidate();
    }

    private float adjust(float value) {
        float low = Math.min(min, max);
        float high = Math.max(min, max);
        value = Math.max(low, Math.min(high, value));
        if (tickCount >= 2 && max != min) {
            float step = (max - min) / (tickCount - 1);
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    private float fraction() {
        return max == min ? 0f : (progress - min) / (max - min);
    }

    private void changeProgress(float value, boolean fromUser) {
        float adjusted = adjust(value);
        if (adjusted == progress) {
            return;
        }
        progress = adjusted;
        invalidate();
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.fromUser = fromUser;
            params.thumbPosition = fraction() * max;
            listener.onSeeking(params);
        }
    }

    private String indicatorText() {
        String text = indicatorFormat.replace(PROGRESS, String.valueOf(getProgress()));
        if (text.contains(TICK_TEXT)) {
            String tickText = "";
            if (tickTexts != null && tickTexts.length > 0) {
                int index = tickCount >= 2 ? Math.round(fraction() * (tickCount - 1)) : Math.round(fraction() * (tickTexts.length - 1));
                tickText = tickTexts[Math.max(0, Math.min(tickTexts.length - 1, index))];
            }
            text = text.replace(TICK_TEXT, tickText);
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + textGap + 2 * thumbRadius)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = trackStart();
        float end = trackEnd();
        float centerY = getHeight() - getPaddingBottom() - thumbRadius;
        float thumbX = start + (end - start) * fraction();
        int alpha = isEnabled() ? 255 : 100;
        trackPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);

        canvas.drawLine(start, centerY, end, centerY, trackPaint);
        canvas.drawLine(start, centerY, thumbX, centerY, progressPaint);
        if (tickCount >= 2) {
            for (int i = 0; i < tickCount; i++) {
                float x = start + (end - start) * i / (tickCount - 1);
                canvas.drawCircle(x, centerY, dp(3), x <= thumbX ? progressPaint : trackPaint);
            }
        }
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
        // The indicator is plain text, shown only while dragging; the library's indicator styles
        // are not drawn here.
        if (dragging) {
            canvas.drawText(indicatorText(), thumbX, centerY - thumbRadius - textGap - textPaint.getFontMetrics().descent, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float start = trackStart();
        float end = trackEnd();
        float f = end <= start ? 0f : Math.max(0f, Math.min(1f, (x - start) / (end - start)));
        changeProgress(min + f * (max - min), true);
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
