/*
 * Edits a city phone number as two text boxes, area code and number, with one shared error line.
 * The value travels as one string joined by '#' and split again by setDefValue. getControls hands
 * both boxes to CreditFormLayout, so each is written to JSON under its own key from setReqKeys.
 * Validators added here are copied into both boxes, and both boxes call back into methodToPass.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.view.ErrorTextView;

public class CityPhoneControl extends ValidateControl implements Callable, CreditFormLayout.ContainerFields {
    private TextboxControl codeView;
    private TextboxControl phoneView;

    public CityPhoneControl(Context context) {
        super(context);
    }

    public CityPhoneControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityPhoneControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        codeView = (TextboxControl) findViewById(R.id.code);
        codeView.setCallable(this);
        phoneView = (TextboxControl) findViewById(R.id.phone);
        phoneView.hideErrorHard();
        phoneView.setCallable(this);
        error = (ErrorTextView) findViewById(R.id.common_error);
        divider = null;
    }

    public void setField(Field field) {
        super.setField(field);
        if (validators != null) {
            codeView.validators.addAll(validators);
            phoneView.validators.addAll(validators);
        }
    }

    @Override
    public void addValidator(Validator val) {
        super.addValidator(val);
        codeView.addValidator(val);
        phoneView.addValidator(val);
    }

    public void setReqKeys(String codeReqKey, String phoneReqKey) {
        codeView.setReqKey(codeReqKey);
        phoneView.setReqKey(phoneReqKey);
    }

    @Override
    public String getValue() {
        // Joins the parts with '#': code 495 and number 1234567 give "495#1234567", which
        // setDefValue splits back.
        return codeView.getValue() + "#" + phoneView.getValue();
    }

    @Override
    public void setDefValue(String defValue) {
        // split drops trailing empty parts, so "495#" sets only the code and the number gets null,
        // while "#123" gives an empty code and "123"; a null or empty input clears both.
        String[] values = TextUtils.isEmpty(defValue) ? null : defValue.split("#");
        codeView.setNewDefValue(values != null && values.length > 0 ? values[0] : null);
        phoneView.setNewDefValue(values != null && values.length > 1 ? values[1] : null);
    }

    @Override
    public boolean validate() {
        // The code is checked before the number, so only one message shows; the box's own error is
        // hidden so the message appears once, on the shared line.
        if (!codeView.validate()) {
            showError(getContext().getString(R.string.loan_city_code_error));
            codeView.hideError();
            return false;
        }
        if (!phoneView.validate()) {
            showError(getContext().getString(R.string.loan_city_phone_number_error));
            phoneView.hideError();
            return false;
        }
        hideError();
        return true;
    }

    @Override
    public void methodToPass() {
        // A code error wins over a number error, and both box-level errors are always hidden,
        // leaving only the shared line.
        boolean hasError = false;
        if (codeView.hasError()) {
            showError(getContext().getString(R.string.loan_city_code_error));
            hasError = true;
        }
        codeView.hideError();
        if (!hasError && phoneView.hasError()) {
            showError(getContext().getString(R.string.loan_city_phone_number_error));
            hasError = true;
        }
        phoneView.hideError();
        if (!hasError) {
            hideError();
        }
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        codeView.setReadOnly(readOnly);
        phoneView.setReadOnly(readOnly);
    }

    @Override
    protected boolean isReadOnly() {
        // Asking only the code box is enough because setReadOnly always sets both boxes together.
        return codeView.isReadOnly();
    }

    @Override
    protected int getLayout() {
        return R.layout.form_city_phone;
    }

    @Override
    public List<ValidateControl> getControls() {
        List<ValidateControl> result = new ArrayList<>(2);
        result.add(codeView);
        result.add(phoneView);
        return result;
    }
}
