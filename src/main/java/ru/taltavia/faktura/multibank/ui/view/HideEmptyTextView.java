package ru.taltavia.faktura.multibank.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that is gone while its text is empty.
 */
public class HideEmptyTextView extends AppCompatTextView {
    public HideEmptyTextView(Context context) {
        super(context);
    }

    public HideEmptyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideEmptyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
