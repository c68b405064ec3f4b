// Stand-in for it.sephiroth Tooltip's TooltipManager (library not served): shows a text bubble by an anchor view in a PopupWindow.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TooltipManager {

    public enum Gravity {
        TOP
    }

    public enum ClosePolicy {
        /** Closes on a touch outside the bubble, or when the timeout runs out. */
        TouchOutside
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TooltipManager(Context context) {
        this.context = context;
    }

    /** Shows the tooltip after its delay; it closes itself after its timeout. */
    public void show(final Builder tooltip) {
        handler.postDelayed(() -> open(tooltip), tooltip.showDelay);
    }

    private void open(Builder tooltip) {
        View anchor = tooltip.anchor;
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        TextView text = tooltip.styleId != 0
                ? new TextView(context, null, 0, tooltip.styleId)
                : new TextView(context);
        text.setText(tooltip.text);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (text.getBackground() == null) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.parseColor("#E6333333"));
            bubble.setCornerRadius(padding);
            text.setBackground(bubble);
            text.setTextColor(Color.WHITE);
        }
        int maxWidth = tooltip.maxWidth > 0 ? tooltip.maxWidth : context.getResources().getDisplayMetrics().widthPixels;
        text.setMaxWidth(maxWidth);
        text.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (tooltip.closePolicy == ClosePolicy.TouchOutside) {
            popup.setOutsideTouchable(true);
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Gravity.TOP: centred over the anchor, just above it.
        int x = location[0] + (anchor.getWidth() - text.getMeasuredWidth()) / 2;
        int y = location[1] - text.getMeasuredHeight();
        popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        if (tooltip.closeTimeout > 0) {
            handler.postDelayed(popup::dismiss, tooltip.closeTimeout);
        }
    }

    public static class Builder {

        private View anchor;
        private ClosePolicy closePolicy = ClosePolicy.TouchOutside;
        private long closeTimeout;
        private long showDelay;
        private CharSequence text;
        private int maxWidth;
        private int styleId;

        /** @param id the caller's number for the tooltip; this stand-in has no use for it */
        public Builder(int id) {
        }

        /** The bubble is placed by the anchor; TOP is the only side there is. */
        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            return this;
        }

        /** How it closes, and after how many milliseconds it closes by itself. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.closeTimeout = timeout;
            return this;
        }

        public Builder showDelay(long delay) {
            this.showDelay = delay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** The bubble is drawn without an arrow. */
        public Builder toggleArrow(boolean show) {
            return this;
        }

        /** A style for the bubble's text view (text appearance, background, padding). */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
