/*
 * Base for text boxes that take no typing: the key listener is removed and focus is disabled, so
 * the field reacts only to taps handled by a subclass's onClick. It also parses no number and
 * ignores default values.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.taltavia.faktura.multibank.R;

public abstract class ClickableTextboxControl extends TextboxControl implements View.OnClickListener {
    public ClickableTextboxControl(Context context) {
        super(context);
    }

    public ClickableTextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Double getDoubleValue() {
        return null;
    }

    @Override
    public void setDefValue(String defValue) {
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        value.setFocusable(false);
        value.setFocusableInTouchMode(false);
        // The click listener is attached only when editable, so in read-only mode taps do nothing.
        if (!readOnly) {
            value.setOnClickListener(this);
        }
        setInverseReadOnlyState(findViewById(R.id.container), readOnly);
    }

    @Override
    protected void findViews() {
        super.findViews();
        value.setKeyListener(null);
    }
}
