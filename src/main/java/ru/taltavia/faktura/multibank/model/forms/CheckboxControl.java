/*
 * Wraps one CheckBox whose state is the field's value. Every change of the box runs the optional
 * external listener and then the change event. Being read-only disables the box, so the user
 * cannot change its value.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.UiUtils;

/**
 * A check box field (an option or a consent to an agreement); its value is "true" or "false". A
 * required one must be checked.
 */
public class CheckboxControl extends ValidateControl implements CompoundButton.OnCheckedChangeListener {
    protected CheckBox checkBox;
    /** what to say when a required box is left unchecked (null: the usual message) */
    private String validateText;
    private CompoundButton.OnCheckedChangeListener externalListener;
    private boolean readOnly;

    public CheckboxControl(Context context) {
        super(context);
    }

    public CheckboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts "true" or "on" in any case, and "1" exactly. Anything else, null included, counts as
     * unchecked, so "TRUE" ticks the box while "yes" does not.
     */
    public static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "on".equalsIgnoreCase(value);
    }

    @Override
    protected int getLayout() {
        return R.layout.control_checkbox_ui;
    }

    @Override
    protected void findViews() {
        checkBox = findViewById(R.id.checkbox);
        error = findViewById(R.id.common_error);
        // Set once the box is found, so a change of state made in code, as from setDefValue, also
        // fires the change event whenever it actually flips the box.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        if (field.getInput() == Field.Input.AGREEMENT) {
            // an agreement's text holds its links (HTML)
            setAgreementText(field.getName(), false);
        } else {
            checkBox.setText(field.getName());
        }
        // Runs after the text is set. The default passes through isTrue, so an empty or unknown
        // default leaves the box unticked.
        setDefValue(field.getDefValue());
    }

    @Override
    protected boolean isReadOnly() {
        return readOnly;
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (checkBox != null) checkBox.setEnabled(!readOnly);
    }

    @Override
    public void setDefValue(String def) {
        defValue = def;
        checkBox.setChecked(isTrue(def));
    }

    @Override
    public String getValue() {
        // Always "true" or "false", whatever form the default came in, so a default of "1" reads
        // back as "true".
        return String.valueOf(checkBox.isChecked());
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * The text beside the box, as HTML when it holds links (an agreement).
     */
    public void setAgreementText(String text, boolean required) {
        checkBox.setText(text == null ? null : UiUtils.getHtmlFromString(text));
        // The movement method makes the HTML links answer taps. Passing required adds
        // REQUIRED_VALIDATOR, so validate will then demand a tick.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        if (required) addValidator(Validator.REQUIRED_VALIDATOR);
    }

    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        this.externalListener = listener;
    }

    /** The message shown when the box must be ticked and is not. */
    public CheckboxControl setValidateText(String validateText) {
        this.validateText = validateText;
        return this;
    }

    public CheckboxControl hideSpace() {
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        return this;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only ticking clears the error; unticking leaves the error to the next validate.
        if (isChecked) hideError();
        if (externalListener != null) externalListener.onCheckedChanged(buttonView, isChecked);
        onChangeEvent();
    }

    @Override
    public boolean validate() {
        // An unticked box fails only when validators are active and the field is required. A text
        // given through setValidateText replaces the usual message.
        if (checkValidators() && isRequired() && !checkBox.isChecked()) {
            showError(validateText != null ? validateText : Validator.getRequiredMessage(null, getContext()));
            return false;
        }
        hideError();
        return true;
    }

    /**
     * Packs the box tight, for a box inside a group of fields.
     */
    public void deleteTopAndBottomPadding() {
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        if (checkBox != null) {
            checkBox.setPadding(checkBox.getPaddingLeft(), 0, checkBox.getPaddingRight(), 0);
        }
    }
}
