/*
 * A vertical LinearLayout that collapses to its first child by changing the visibility of every
 * later child. The expanded field starts true and only records the last request.
 */
package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical block that shows or hides its children below the first one (its header).
 */
public class ExpandableLinearLayout extends LinearLayout {
    private boolean expanded = true;

    public ExpandableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Index 0 is the header and is never hidden; children added later keep their own
        // visibility until the next call.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public void toggle() {
        setExpanded(!expanded);
    }
}
