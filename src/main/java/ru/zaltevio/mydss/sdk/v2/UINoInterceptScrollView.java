/*
 * A NestedScrollView whose interception of touch events can be switched off, so its child views
 * receive the gestures instead.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class UINoInterceptScrollView extends NestedScrollView {

    private boolean enableTouch = true;

    public UINoInterceptScrollView(Context context) {
        super(context);
    }

    public UINoInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UINoInterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled, interception is always declined and the children see every
        // event.
        return !enableTouch ? false : super.onInterceptTouchEvent(ev);
    }

    public void setEnableTouch(boolean enableTouch) {
        this.enableTouch = enableTouch;
    }
}
