/*
 * A masked text input on top of PhoneControl, used for mobile numbers with +7 masks and for fields
 * with a generic mask from their Field. setField records the input kind and sets up the mask.
 * setValue reduces incoming phone strings to the digits that follow the mask's fixed prefix before
 * they go into the MaskedEditText. getValue puts back a leading 9 for NEWMOBILEBOX, or when
 * addNumberInPhone was called. validate adds a REQUIRED check based on whether the masked text is
 * complete.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.ui.view.MaskedEditText;
import ru.taltavia.faktura.multibank.util.PermissionUtils;

import static ru.taltavia.faktura.multibank.model.forms.Validator.ValidatorType.REQUIRED;

public class MaskControl extends PhoneControl implements View.OnClickListener, PermissionUtils.HostControl {
    /**
     * Prefix that getValue and add9InPhoneNumber put back in front of a nine-digit number.
     */
    private static final String MASK_NINE = "9";

    protected MaskedEditText maskedValue;

    private boolean isNeedAddNumber = false;
    private Field.Input inputType;
    /**
     * Expected lengths of the stripped string for numbers written as 9..., 8... and +7...; the
     * prefix-stripping code checks these lengths.
     */
    public static final int PHONE_NUMBER_START_WITH_NINE_LENGTH = 10;
    public static final int PHONE_NUMBER_START_WITH_EIGHT_LENGTH = 11;
    public static final int PHONE_NUMBER_START_WITH_PLUS_LENGTH = 12;

    public MaskControl(Context context) {
        super(context);
    }

    public MaskControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.form_mask;
    }

    public void setNeedPastePhoneNumber(boolean need) {
        if (maskedValue != null) {
            maskedValue.setNeedPastePhoneNumber(need);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        maskedValue = (MaskedEditText) value;
    }

    /**
     * Убирает из номера телефона ведущие 89, +79 или 9.
     *
     * @param value - строка с ведущими 9 или 8
     * @return - строка без классических начальных цифр
     */
    public static String changePhoneNumber(String value) {
        // Keeps only digits and '+', then removes a prefix only when the length also matches. For
        // example, "+7 (912) 345-67-89" becomes "+79123456789" (12 chars) and then "123456789";
        // "89123456789" and "9123456789" give the same result. Strings of any other length are
        // returned stripped of other characters but with the prefix intact.
        String str = value.replaceAll("[^\\d+]", "");
        if (str.length() == PHONE_NUMBER_START_WITH_EIGHT_LENGTH && str.startsWith("89")) {
            str = str.replaceFirst("^89", "");
        } else if (str.length() == PHONE_NUMBER_START_WITH_PLUS_LENGTH && str.startsWith("+79")) {
            str = str.replaceFirst("^\\+79", "");
        } else if (str.length() == PHONE_NUMBER_START_WITH_NINE_LENGTH && str.startsWith("9")) {
            str = str.replaceFirst("^9", "");
        }
        return str;
    }

    @Override
    public void setField(Field field) {
        // The input kind is kept for getValue and setValue. For mobile inputs the hint is cleared
        // before super.setField() runs, so the superclass never receives it.
        inputType = field.getInput();
        if (inputType == Field.Input.MOBILEBOX || inputType == Field.Input.NEWMOBILEBOX) {
            field.hint = null;
        }
        super.setField(field);

        // Set after super.setField(), so it overrides whatever value the superclass assigned.
        sum = false;

        if (field.getInput() == Field.Input.MOBILEBOX || field.getInput() == Field.Input.NEWMOBILEBOX) {
            if (hintBtn != null) {
                hintBtn.setVisibility(GONE);
            }
            // The person button is shown only if a listener is already attached; otherwise
            // INVISIBLE keeps its space in the layout.
            personBtn.setVisibility(personBtn.hasOnClickListeners() ? VISIBLE : INVISIBLE);
            maskedValue.setCharRepresentation('_');
            // The MOBILEBOX mask leaves all ten digits editable. The NEWMOBILEBOX mask fixes the
            // first digit as 9, so only nine are typed and getValue prepends "9".
            if (field.getInput() == Field.Input.MOBILEBOX) {
                maskedValue.setPhoneMask("+7 (___) ___-__-__", true, false);
            } else {
                maskedValue.setPhoneMask("+7 (9__) ___-__-__", true, false);
            }
            personIcon.setVisibility(VISIBLE);
            maskedValue.setPersonControls(personName, personIcon);
            if (inverse) {
                personName.setTextColor(ContextCompat.getColor(getContext(), R.color.toolbar_subtext));
            }
        } else if (!TextUtils.isEmpty(field.getMask())) {
            // Any other input uses the field's own mask when it has one, with the digit-only flag
            // taken from the field.
            maskedValue.setCharRepresentation('_');
            maskedValue.setMask(field.getMask(), field.isDigitOnly(), true);
        }
    }

    /**
     * Sets a mask from code: numeric keyboard, digits only, and the given placeholder character.
     * Returns this for chaining.
     */
    public MaskControl setMask(String mask, char placeholder) {
        maskedValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        maskedValue.setCharRepresentation(placeholder);
        maskedValue.setMask(mask, true, false);
        return this;
    }

    @Override
    public void setDefValue(String defValue) {
        // An empty default leaves the field unchanged, because setValue would first clear it.
        if (!TextUtils.isEmpty(defValue)) {
            setValue(defValue);
        }
    }

    @Override
    protected int generateInput(boolean decimal, boolean singleLine, Field.Input inp) {
        // Mobile inputs get the phone keyboard. Otherwise the superclass result is used, and its
        // -1 (no type mapped) is replaced by the no-suggestions flag.
        if (inp == Field.Input.MOBILEBOX || inp == Field.Input.NEWMOBILEBOX) {
            return InputType.TYPE_CLASS_PHONE;
        } else {
            int input = super.generateInput(decimal, singleLine, inp);
            if (input == -1) {
                input = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            return input;
        }
    }

    public void addNumberInPhone() {
        isNeedAddNumber = true;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }

        // After the superclass checks pass, an incomplete mask fails only if checkValidators() is
        // true and there is a REQUIRED validator; the first such validator's message is shown. An
        // incomplete mask without REQUIRED still passes.
        if (checkValidators() && !maskedValue.isRawTextFillForValidate()) {
            for (Validator v : validators) {
                if (v.getType() == REQUIRED) {
                    showError(Validator.getRegexpMessage(v.getMessage(), getContext()));
                    return false;
                }
            }
        }

        // Outside simple mode the error is hidden, and the current focus state is passed along.
        if (!isSimpleMode) {
            hideError(value.hasFocus());
        }

        return true;
    }

    public boolean isRawTextFillForValidate() {
        return maskedValue.isRawTextFillForValidate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // The focus change is forwarded so the MaskedEditText can update its own display.
        maskedValue.onFocusChange(hasFocus);
    }

    @Override
    public String getValue() {
        // NEWMOBILEBOX is checked first, so the addNumberInPhone flag has no effect for that
        // input.
        if (inputType == Field.Input.NEWMOBILEBOX) {
            return "9" + maskedValue.getValue();
        } else if (isNeedAddNumber) {
            return add9InPhoneNumber(maskedValue.getValue());
        } else {
            return maskedValue.getValue();
        }
    }

    @Override
    public void hidePersonBtn() {
        super.hidePersonBtn();
    }

    @Override
    public void setValue(String val) {
        // Clearing first means an empty or null value resets the field.
        maskedValue.clear();
        if (TextUtils.isEmpty(val)) return;
        if (inputType != null && inputType == Field.Input.NEWMOBILEBOX) {
            val = MaskControl.changePhoneNumber(val);
        } else if (value.getInputType() == InputType.TYPE_CLASS_PHONE) {
            val = val.replaceAll("[^\\d+]", "");
            if (val.startsWith("+7")) {
                val = val.substring(2);
            } else if (val.startsWith("8") && val.length() > PHONE_NUMBER_START_WITH_NINE_LENGTH) {
                val = val.substring(1);
            }
        }
        value.setText(val);
        // The change event fires here only when the field is not focused.
        if (!value.isFocused()) {
            onChangeEvent();
        }
    }

    private String add9InPhoneNumber(String phoneNumber) {
        // A nine-digit value gets "9" prepended to make ten digits; values of any other length are
        // returned unchanged.
        phoneNumber = phoneNumber.length() == PHONE_NUMBER_START_WITH_NINE_LENGTH - 1 ? MASK_NINE + phoneNumber : phoneNumber;
        return phoneNumber;
    }

    @Override
    public void setSimpleMode() {
        // Simple mode hides the person controls. If text_hint exists in the layout, personName is
        // re-anchored above it with a padding_40 top margin.
        super.setSimpleMode();
        personBtn.setVisibility(GONE);
        personIcon.setVisibility(GONE);
        TextView view = (TextView) findViewById(R.id.text_hint);
        if (view != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) personName.getLayoutParams();
            layoutParams.bottomToTop = view.getId();
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.padding_40);
            personName.setLayoutParams(layoutParams);
        }
    }
}
