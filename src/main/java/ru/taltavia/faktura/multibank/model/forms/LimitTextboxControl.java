/*
 * A money textbox for a limit that can also show a current amount measured against the entered
 * value. setCurrentLimit supplies the current amount, the preset limit, the maximum and the
 * currency, and from these it sets the postfix, the rounding and a MAXVALUE validator. While the
 * field is unfocused and holds a number, formatData fills a progress bar with current/entered and
 * shows a hint over the value. Tapping that hint goes back to editing. The hint button opens
 * LimitDialog using the fragment field inherited from the superclass.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ListIterator;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.ui.dialog.LimitDialog;
import ru.taltavia.faktura.multibank.ui.view.ProgressLayout;

import static ru.taltavia.faktura.multibank.model.forms.Validator.ValidatorType.MAXVALUE;
import static ru.taltavia.faktura.multibank.util.NumberUtils.formatAnySum;
import static ru.taltavia.faktura.multibank.util.NumberUtils.parseDouble;

public class LimitTextboxControl extends TextboxControl implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView hintWithLimit;
    /**
     * currentValue feeds the progress bar. setLimit is only checked for null when focus is lost.
     * maxLimit is both the validation cap and the fallback value for an empty field.
     */
    private Double currentValue, setLimit, maxLimit;
    private ProgressLayout progress;
    private Currency currency;

    public LimitTextboxControl(Context context) {
        super(context);
    }

    public LimitTextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitTextboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.form_limit;
    }

    @Override
    protected void findViews() {
        super.findViews();
        hintWithLimit = (TextView) findViewById(R.id.hintWithLimit);
        // Only the hint button is wired here; the listener for hintWithLimit is set in
        // setReadOnly.
        findViewById(R.id.hint_btn).setOnClickListener(this);
        progress = (ProgressLayout) findViewById(R.id.progress);
        value.setOnEditorActionListener(this);
    }

    /**
     * Overridden as empty so the superclass's inverse read-only styling is not applied to this
     * control.
     */
    @Override
    protected void setInverseReadOnlyState(View view, boolean readOnly) {
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // On Done the value is soft-validated and callMethodToPass() runs. Returning false lets
        // the default editor action still run.
        if (i == EditorInfo.IME_ACTION_DONE) {
            validateSoft();
            callMethodToPass();
        }
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // The hint is clickable only when the field is editable, so a read-only field cannot be
        // switched back to editing through it.
        hintWithLimit.setOnClickListener(readOnly ? null : this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hint_btn) {
            // getFragmentManager() is null while the fragment is not attached, and then the tap
            // does nothing.
            if (fragment.getFragmentManager() != null) {
                LimitDialog.newInstance(getReqKey(), currentValue, getDoubleValue(), maxLimit, postfix.getText().toString(), roundDecimals)
                        .show(fragment.getFragmentManager(), "up");
            }
        } else {
            // Any other clicked view, which means hintWithLimit, restores the edit look and puts
            // the cursor at the end of the text.
            value.setTextColor(getContext().getResources().getColor(R.color.text_3D4047));
            hintWithLimit.setVisibility(GONE);
            value.requestFocus();
            value.setSelection(value.getText().length());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Leaving the field empty while a preset limit exists fills in maxLimit as text; for
        // example 50000.0 becomes "50000.0". setDefValue then reformats the field, and every other
        // case reformats directly.
        if (!hasFocus && setLimit != null && getDoubleValue() == null) {
            setDefValue(String.valueOf(maxLimit));
        } else {
            formatData();
        }
    }

    @Override
    public void setDefValue(String defValue) {
        super.setDefValue(defValue);
        formatData();
    }

    public Double getSourceMaxValue() {
        return maxLimit;
    }

    /**
     * Returns the first MAXVALUE validator's value, parsed with null as the fallback, or null when
     * there is no such validator.
     */
    public Double getMaxValue() {
        if (validators != null) {
            for (Validator v : validators) {
                if (v.getType() == MAXVALUE) {
                    return parseDouble(v.getValue(), null);
                }
            }
        }
        return null;
    }

    public void setMaxValue(Double max) {
        if (validators != null) {
            // Removes every existing MAXVALUE validator, so repeated calls do not stack caps. A
            // null max leaves the field with no cap and an unchanged error hint.
            for (ListIterator<Validator> it = validators.listIterator(); it.hasNext(); ) {
                if (it.next().getType() == MAXVALUE) {
                    it.remove();
                }
            }
        }
        if (max != null) {
            // Without a currency the error hint uses the operations message; with one it uses the
            // amount message followed by the postfix text.
            if (currency == null) {
                setErrorHint(getContext().getString(R.string.limit_max_operations, formatAnySum(max, roundDecimals)));
            } else {
                setErrorHint(getContext().getString(R.string.limit_max, formatAnySum(max, roundDecimals), postfix.getText()));
            }
            addValidator(Validator.maxValue(max));
        }
    }

    public void setCurrentLimit(Double curr, Double limit, Double max, Currency currency) {
        currentValue = curr;
        setLimit = limit;
        maxLimit = max;
        progress.setVisibility(curr == null ? GONE : VISIBLE);

        this.currency = currency;
        postfix.setCode(currency);
        // Rounding comes from the currency, or 0 without one. It is set before setMaxValue so the
        // error hint is formatted with the right number of decimals.
        setRoundDecimals(currency != null ? currency.getRoundDecimals() : 0);
        setMaxValue(maxLimit);
    }

    private void formatData() {
        Double value = getDoubleValue();
        // Runs only while unfocused, so the raw number stays visible during editing. For example,
        // current 2500 and entered 10000 give progress 0.25.
        if (value != null && currentValue != null && !this.value.hasFocus()) {
            String current = formatAnySum(currentValue, roundDecimals);
            String entered = formatAnySum(value, roundDecimals);

            progress.setCurrentProgress(currentValue / value);

            hintWithLimit.setText(getContext().getString(R.string.limit_spent_of, current, postfix.getText(), entered, postfix.getText()));
            // The value text turns white while the hint is shown and goes back to the normal
            // colour in the other branch.
            this.value.setTextColor(getContext().getResources().getColor(R.color.white));
            hintWithLimit.setVisibility(VISIBLE);
        } else {
            this.value.setTextColor(getContext().getResources().getColor(R.color.text_3D4047));
            hintWithLimit.setVisibility(GONE);
        }
    }
}
