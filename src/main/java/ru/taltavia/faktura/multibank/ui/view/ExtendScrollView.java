/*
 * A ScrollView subclass that only passes the three standard constructors through, so it scrolls
 * exactly as ScrollView does and adds no state of its own.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of long forms.
 */
public class ExtendScrollView extends ScrollView {
    public ExtendScrollView(Context context) {
        super(context);
    }

    public ExtendScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
