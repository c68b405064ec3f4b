/*
 * Amount field with an editable sum and an IndicatorSeekBar whose range runs from the first to the
 * last entry of the values array given to setValues. Typing a number moves the thumb through
 * afterTextChanged, unless the user is dragging. A user drag maps the thumb position piecewise
 * linearly across the values array, stores the result through setValue and writes it into the sum
 * field. trackingTouch keeps these two paths from feeding each other during a drag. getDoubleValue
 * reads the typed sum and falls back to the last dragged progress when the field is empty.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;

public class SeekBarTextboxControl extends TextboxControl implements OnSeekChangeListener {

    private TextView sumStart;
    private TextView sumEnd;
    private SumTextView currency;
    private EditText sum;
    private IndicatorSeekBar seekBar;

    private boolean trackingTouch;
    private int[] values;

    private Double progressValue = 0D;

    public SeekBarTextboxControl(Context context) {
        this(context, null);
    }

    public SeekBarTextboxControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarTextboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarControl, defStyleAttr, 0);
        // When the style gives no resource id for the first SeekBarControl attribute, the left
        // margin view is removed from the layout.
        if (a.getResourceId(0, 0) == 0) {
            findViewById(R.id.left_margin).setVisibility(GONE);
        }
        a.recycle();
    }

    @Override
    protected int getLayout() {
        return R.layout.form_edittext_with_seekbar;
    }

    @Override
    protected void findViews() {
        super.findViews();
        if (divider != null) {
            divider.setVisibility(INVISIBLE);
            divider = null;
        }
        seekBar = findViewById(R.id.seekbar);
        ConstraintLayout container = findViewById(R.id.container);
        container.setVisibility(INVISIBLE);
        sumStart = findViewById(R.id.summ_deposit_start);
        sumEnd = findViewById(R.id.summ_deposit_end);
        currency = findViewById(R.id.summ_deposit_curency);
        sum = findViewById(R.id.summ_title);
        // Edits in sum reach afterTextChanged in this class, which then moves the thumb.
        sum.addTextChangedListener(this);
    }

    public void setValues(int[] values) {
        this.values = values;
        // Fewer than two values disable the bar and leave the labels unchanged; with exactly one
        // value the range below is still set to that single number.
        if ((values == null) || (values.length < 2)) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
            sumStart.setText(String.valueOf(values[0]));
            sum.setText(String.valueOf(values[0]));
            sumEnd.setText(String.valueOf(values[values.length - 1]));
        }

        // A disabled bar counts as being tracked, so typed text does not move it; an enabled bar
        // starts untracked.
        trackingTouch = !seekBar.isEnabled();
        if (values != null && values.length > 0) {
            seekBar.setMax(values[values.length - 1]);
            seekBar.setMin(values[0]);
        }
        seekBar.setOnSeekChangeListener(this);
    }

    public void setCurency(Currency code) {
        if (code == null) {
            code = Currency.RUB;
        }
        currency.setCode(code);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is ignored; other text is parsed with 0D as the fallback and used directly as
        // the progress, so it is in value units, not an index.
        if (!trackingTouch && s != null && !s.toString().equals("")) {
            double val = NumberUtils.parseDouble(String.valueOf(s), 0D);
            seekBar.setProgress((float) val);
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        if (seekParams.fromUser) {
            long val;
            // At or past the end the last value is used exactly, which also keeps i + 1 inside the
            // array below.
            if (seekParams.thumbPosition >= seekParams.seekBar.getMax()) {
                val = values[values.length - 1];
            } else {
                // Linear interpolation between the two neighbouring values
                double pos = seekParams.thumbPosition / (double) seekParams.seekBar.getMax();
                // Only drags that stop short of the end update progressValue, which getDoubleValue
                // returns when the field is empty.
                progressValue = (double) seekParams.progress;
                // Example with values [0, 100, 1000] and max 1000: thumb position 750 gives pos
                // 0.75, i = (int)(0.75 * 2) = 1, pos becomes (0.75 - 0.5) * 2 = 0.5, and val =
                // round(100 + 0.5 * 900) = 550.
                int i = (int) (pos * (values.length - 1));
                pos = pos - (i / (double) (values.length - 1));
                pos = pos * (values.length - 1);
                val = Math.round(values[i] + pos * (values[i + 1] - values[i]));
            }
            // A result of zero is stored as a null value, while the sum field below still shows 0.
            setValue(val == 0 ? null : "" + val);

            // The text field shows the interpolated val.
            sum.setText(String.valueOf(val));
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        trackingTouch = false;
    }

    @Override
    public Double getDoubleValue() {
        // An empty field falls back to the last dragged progress, which starts at 0.
        if (TextUtils.isEmpty(sum.getText())) {
            return progressValue;
        }

        try {
            return Double.valueOf(String.valueOf(sum.getText()));
        } catch (NumberFormatException e) {
            // An unparsable sum is recorded to crashlytics, and the method then returns null.
            FakturaApp.crashlytics.recordException(e);
        }

        return null;
    }
}
