/*
 * A read-only form row showing a name label above a value text, inflated from form_text_view into
 * this RelativeLayout. The static flag ValidateControl.inverse picks an alternate style, and it is
 * read once at construction and again in setAction. Text is set either as plain text with a
 * string-resource name, or as HTML with the name hidden.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.UiUtils;

public class LabelControl extends RelativeLayout {
    private TextView name;
    private TextView value;

    public LabelControl(Context context) {
        super(context);
        initializeViews(context);
    }

    public LabelControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to the control, so the findViewById
        // calls below resolve its children.
        inflater.inflate(R.layout.form_text_view, this);

        name = (TextView) findViewById(R.id.name);
        value = (TextView) findViewById(R.id.value);
        // Inverse styling is applied only here, so rows built before the flag changes keep their
        // old look.
        if (ValidateControl.inverse) {
            findViewById(R.id.container).setBackgroundResource(R.drawable.item_bg_rounded_disabled_padding);
            name.setTextColor(0xffffffff);
            name.setAllCaps(true);
        }
    }

    public void setValues(int nameResId, String v) {
        name.setText(nameResId);
        value.setText(v);
    }

    public void setHtmlText(String text) {
        setHtmlText(text, false);
    }

    public void setHtmlText(String text, boolean grey) {
        // HTML mode hides the name row. The grey variant uses the 9397A1 colour for both text and
        // links at 12sp. The movement method set at the end makes links in the HTML respond to
        // taps.
        name.setVisibility(View.GONE);
        value.setText(UiUtils.getHtmlFromString(text));
        if (grey) {
            value.setLinkTextColor(getResources().getColor(R.color.text_9397A1));
            value.setTextColor(getResources().getColor(R.color.text_9397A1));
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        value.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public LabelControl hideName() {
        name.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows the more_info indicator and makes the row look selectable. In inverse mode the
     * background goes on the inner container; otherwise it goes on the whole control.
     */
    public void setAction(OnClickListener listener) {
        findViewById(R.id.more_info).setVisibility(View.VISIBLE);
        if (ValidateControl.inverse) {
            findViewById(R.id.container).setBackgroundResource(R.drawable.item_bg_rounded_selectable);
        } else {
            setBackgroundResource(R.drawable.common_selectable_bg);
        }
        setOnClickListener(listener);
    }
}
