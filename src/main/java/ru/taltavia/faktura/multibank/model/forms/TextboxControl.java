/*
 * A form input field built on an EditText inside a TextInputLayout. It is configured either from
 * XML attributes in the constructor or from a Field in setField, and both paths go through
 * generateInput, which sets the sum flag and picks a numeric input type. User edits pass through
 * afterTextChanged, which publishes them to liveValue, reformats amounts with SumFormatHelper and
 * restarts a delayed message that handleMessage forwards to the hosting fragment. Focus gain
 * records the value, and focus loss compares against it to choose between onChangeEvent and a
 * possible validation. The shared updating flag marks text that the class rewrites itself, so its
 * own callbacks skip that text.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.util.LinkifyCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.SumFormatHelper;
import ru.taltavia.faktura.multibank.model.BankIcon;
import ru.taltavia.faktura.multibank.model.Currency;
import ru.taltavia.faktura.multibank.model.VariantItem;
import ru.taltavia.faktura.multibank.ui.view.SumTextView;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.image.ImageWorker;

/**
 * Acts as the TextWatcher and focus listener of its own EditText (registered in findViews),
 * receives currencies as a Currency.Host, and handles the delayed search message as a
 * Handler.Callback.
 */
public class TextboxControl extends ValidateControl implements TextWatcher, View.OnFocusChangeListener, Currency.Host, Handler.Callback {

    /**
     * validate and isNumberField compare these with == against the current input type, so any
     * extra flag added through setInputType stops a field from counting as numeric.
     */
    protected static final int FLOAT = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    protected static final int INTEGER = InputType.TYPE_CLASS_NUMBER;
    public static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

    private static final String HTML_LINK_TAG = "<a";
    private static final String HTTPS_LINK = "https://";
    private static final String HTTP_LINK = "http://";

    /**
     * Only getValue applies this swap, and only when isNeedReplaceYo is set; the text on screen
     * keeps the character as typed.
     */
    private final char badYo = '\u00eb';
    private final char goodYo = '\u0451';

    /**
     * Found in findViews; the constructor and getLabel check it for null because the layout may
     * not supply it.
     */
    protected EditText value;

    protected SumTextView postfix;
    private Currency shownCurrency;
    /**
     * True for amount fields. It turns on space stripping in getValue, SumFormatHelper formatting
     * on edits and focus changes, and the currency postfix in setCurrency.
     */
    protected boolean sum;
    /**
     * Counts spaces before the first '.' in the text just before an edit, for
     * SumFormatHelper.edit; for example "1 234.50" gives 1.
     */
    protected int countSpaces;
    /**
     * Decimal places for amounts: 2 by default and when no currency is set, otherwise taken from
     * the currency.
     */
    protected int roundDecimals = 2;
    /**
     * Set while this class rewrites the text or reformats it, so afterTextChanged and
     * onFocusChange ignore the callbacks that rewrite causes.
     */
    protected boolean updating;
    /**
     * Set when XML supplies android:imeOptions, so setImeOptions keeps that value instead of
     * applying the base class default.
     */
    private boolean isImeOptionsOverride = false;
    /**
     * Captured from getValue when focus arrives, compared on focus loss and in isValueChanged,
     * then reset to null.
     */
    protected String oldValue;
    /**
     * Null until createHandler is called; without it, typing schedules no delayed message.
     */
    protected Handler handler;
    protected static final int MSG_SEARCH = 1;
    /**
     * In milliseconds. Every edit removes and re-sends the message, so it fires one second after
     * the last change.
     */
    protected static final long REQUEST_SEARCH_DELAY = 1000;

    private String valueHintText;

    /**
     * Receives each user edit from afterTextChanged and values set by setValue while focused; text
     * rewritten with updating set is not posted.
     */
    protected MutableLiveData<String> liveValue = new MutableLiveData<String>();

    protected TextInputLayout inputLayout;
    protected ImageView showPassword;
    protected RecyclerView variantList;
    /**
     * Set by showPasswordBtn; it makes focus changes tint or clear the eye button.
     */
    private boolean isPassword = false;
    /**
     * Last non-empty message from setErrorHint; validate shows it again in the normal color when
     * validation passes.
     */
    private String errorHint;

    /**
     * When true, validate leaves the error text alone and getErrorTextColor returns transparent.
     */
    protected boolean isSimpleMode = false;
    protected ImageView bankLogo;

    private boolean isNeedReplaceYo = false;

    @Override
    protected int getLayout() {
        return R.layout.form_edittext;
    }

    public TextboxControl(Context context) {
        this(context, null);
    }

    public TextboxControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the Field styleable only when the layout supplied the edit box; every step inside
     * works on that view.
     */
    public TextboxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Field, defStyleAttr, 0);
        if (value != null) {
            String inputText = a.getString(R.styleable.Field_inputText);
            if (!TextUtils.isEmpty(inputText)) {
                inputLayout.setHint(inputText);
            }
            sum = a.getBoolean(R.styleable.Field_sum, false);

            final boolean digitOnly = a.getBoolean(R.styleable.Field_digitOnly, false);
            // A null Field.Input means only sum and digitOnly decide, giving FLOAT, INTEGER or -1
            // to keep the layout's own type.
            final int input = generateInput(sum, digitOnly, null);
            if (input != -1) {
                value.setInputType(input);
            }
            {
                // Zero or absent means no limit; setMaxLength replaces any filters already on the
                // view.
                final int maxLength = a.getInt(R.styleable.Field_maxLength, 0);
                if (maxLength > 0) {
                    setMaxLength(maxLength);
                }
            }
            {
                final int minLength = a.getInt(R.styleable.Field_minLength, 0);
                if (minLength > 0) {
                    addValidator(Validator.minLength(minLength));
                }
            }
            final boolean single = a.getBoolean(R.styleable.Field_singleLine, false);
            value.setSingleLine(single);

            // Switching to a password input type can change the typeface, so the previous one is
            // saved and restored.
            if (a.getBoolean(R.styleable.Field_bullet, false)) {
                Typeface typeface = value.getTypeface();
                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                value.setTypeface(typeface);
            }
            int imeOptions = a.getInt(R.styleable.Field_android_imeOptions, 0);
            if (imeOptions != 0) {
                isImeOptionsOverride = true;
                value.setImeOptions(imeOptions);
            }
        }
        // Outside the null check so the TypedArray is released in both cases.
        a.recycle();
    }

    /**
     * colorId is a color resource, resolved here into a single-color tint for the start icon.
     */
    public void setLeftDrawable(int iconId, int colorId) {
        inputLayout.setStartIconDrawable(iconId);
        inputLayout.setStartIconTintList(ColorStateList.valueOf(getResources().getColor(colorId)));
    }

    /**
     * A transparent placeholder start icon keeps the layout space, while the real logo is loaded
     * into bankLogo with ic_another_bank as the fallback resource.
     */
    public ImageWorker setBankIcon(ImageWorker imageManager, BankIcon bankIcon) {
        setLeftDrawable(R.drawable.ic_another_bank_empty, R.color.transparent_color);
        return ImageWorker.loadBankLogo(imageManager, bankLogo, bankIcon, R.drawable.ic_another_bank);
    }

    @Override
    protected void setImeOptions(EditText editText) {
        // An XML override wins over the base class choice every time focus arrives.
        if (!isImeOptionsOverride) {
            super.setImeOptions(editText);
        }
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    @Override
    protected boolean isChildrenFocused() {
        return value.isFocused();
    }

    @Override
    protected boolean isChildrenFocusable() {
        // Hidden, unfocusable or disabled fields are skipped; setReadOnly disables read-only ones.
        return VISIBLE == getVisibility()
                && value.isFocusable()
                && value.isEnabled();
    }


    @Override
    protected void findViews() {
        // Registers this control as focus and text listener; watchers added through
        // addTextChangedListener run alongside it.
        value = findViewById(R.id.value);
        value.setOnFocusChangeListener(this);
        value.addTextChangedListener(this);
        inputLayout = findViewById(R.id.input_layout);
        postfix = findViewById(R.id.postfix);
        showPassword = findViewById(R.id.hint_btn);
        bankLogo = findViewById(ru.taltavia.faktura.avtogradbank.R.id.logo);
        variantList = findViewById(R.id.variant_list);
    }

    @Override
    public void setField(Field field) {
        // The input type and the two hints are set before super.setField. Memo and read-only
        // fields wrap onto many lines, plain textboxes stay on one line, and other inputs keep
        // their current line mode.
        final int input = generateInput(field.isSum(), field.isDigitOnly(), field.getInput());
        if (input != -1) {
            value.setInputType(input);
        }
        if (inputLayout != null) {
            inputLayout.setHint(field.getName());
        }
        setTooltip(field.getHint());

        super.setField(field);

        if (field.getInput() == Field.Input.MEMO || field.readOnly) {
            value.setSingleLine(false);
        } else if (field.getInput() == Field.Input.TEXTBOX) {
            value.setSingleLine(true);
        }

        ArrayList<VariantItem> variants = field.getVariants();
        // The horizontal variant list is shown only for a non-empty variant list; the adapter gets
        // the edit box itself.
        if (variantList != null && variants != null && !variants.isEmpty()) {
            variantList.setVisibility(VISIBLE);
            variantList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            variantList.setNestedScrollingEnabled(false);
            TextBoxVariantsAdapter adapter = new TextBoxVariantsAdapter(value);
            adapter.setItems(variants);
            variantList.setAdapter(adapter);
        }
    }

    /**
     * Overwrites this.sum on each call. For example (false, true, TEXTBOX) gives INTEGER with sum
     * false, (false, false, CURRENCYBOX) gives FLOAT with sum true, and COUNTERBOX gives FLOAT but
     * leaves sum false.
     */
    protected int generateInput(boolean sum, boolean digitOnly, Field.Input input) {
        this.sum = sum || input == Field.Input.CURRENCYBOX;
        int inputType = -1; // -1: keep the current input type
        if (this.sum || input == Field.Input.COUNTERBOX) {
            inputType = FLOAT;
        } else if (digitOnly) {
            inputType = INTEGER;
        }
        return inputType;
    }

    @Override
    public String getValue() {
        // If trimming removed characters, the field is rewritten under updating, so
        // afterTextChanged neither publishes nor reformats that rewrite; for example "  12 "
        // becomes "12".
        String strVal = value.getText().toString().trim();
        if (strVal.length() < value.getText().length()) {
            updating = true;
            value.setText(strVal);
            updating = false;
        }
        // Drops grouping spaces from amounts, so "1 234.50" becomes "1234.50", which
        // Double.valueOf in getDoubleValue can parse.
        if (sum) {
            strVal = strVal.replace(" ", "");
        }
        if (isNeedReplaceYo) {
            return strVal.replace(badYo, goodYo);
        }
        return strVal;
    }

    public boolean isEmpty() {
        // A GONE field counts as empty even when it holds text.
        return TextUtils.isEmpty(value.getText()) || getVisibility() == GONE;
    }

    @Override
    public void setDefValue(String defValue) {
        // Null or empty input leaves the current text in place; setNewDefValue clears the field in
        // that case instead.
        if (TextUtils.isEmpty(defValue)) return;
        // For numeric fields, unparseable text clears the field. Amounts are reformatted with
        // roundDecimals, and integer fields keep the given text.
        if (isNumberField()) {
            Double v = NumberUtils.parseDouble(defValue, null);
            if (v == null) {
                value.setText(null);
            } else {
                if (sum) {
                    value.setText(NumberUtils.formatNumber(v));
                    SumFormatHelper.change(value, 1, roundDecimals);
                } else {
                    value.setText(defValue);
                }
            }
        } else {
            if (defValue != null && defValue.contains(HTML_LINK_TAG)) {
                value.setText(Html.fromHtml(defValue));
                value.setLinksClickable(true);
                value.setMovementMethod(LinkMovementMethod.getInstance());
                value.setEnabled(true);
            } else if (defValue != null && (defValue.contains(HTTP_LINK) || defValue.contains(HTTPS_LINK))) {
                value.setText(defValue);
                LinkifyCompat.addLinks(value, Linkify.ALL);
                value.setEnabled(true);
            } else {
                value.setText(defValue);
            }
        }
        // Copies the EditText's own hint to the layout hint and keeps it for onFocusChange.
        valueHintText = (String) value.getHint();
        inputLayout.setHint(valueHintText);
    }

    public void setNewDefValue(String defValue) {
        if (TextUtils.isEmpty(defValue)) {
            value.setText(null);
        } else {
            setDefValue(defValue);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only fields are disabled, cannot be focused by touch and show every line; editable
        // ones get one line with horizontal scrolling. Line settings change only when the maximum
        // differs.
        value.setEnabled(!readOnly);
        value.setFocusableInTouchMode(!readOnly);
        int maxLines = readOnly ? Integer.MAX_VALUE : 1;
        if (value.getMaxLines() != maxLines) {
            value.setHorizontallyScrolling(!readOnly);
            value.setMaxLines(maxLines);
        }
        if (divider != null) {
            // The divider shows only for editable fields that are not inverse.
            divider.setVisibility(((!readOnly && !inverse) ? VISIBLE : GONE));
        }
        setInverseReadOnlyState(findViewById(R.id.container), readOnly);
    }

    @Override
    public boolean isReadOnly() {
        // Derived from the enabled state, so any later setEnabled call changes the answer.
        return !value.isEnabled();
    }

    @Override
    public boolean validate() {
        // Amounts map to CURRENCYBOX, an exact FLOAT type to COUNTERBOX and everything else to
        // TEXTBOX; the last argument below says whether the type is exactly INTEGER.
        Field.Input input = sum ? Field.Input.CURRENCYBOX : value.getInputType() == FLOAT ? Field.Input.COUNTERBOX : Field.Input.TEXTBOX;
        // When checkValidators returns false, result stays null and the field counts as valid.
        String result = checkValidators() ? Validator.validate(getContext(), validators, getValue(), input, value.getInputType() == INTEGER) : null;
        if (!isSimpleMode) {
            // A failure is shown as a warning. On success errorHint is shown in the normal color,
            // which clears the message when no hint was set.
            setError(result != null ? result : errorHint, result != null);
        }
        return TextUtils.isEmpty(result);
    }

    @Override
    protected void hideError() {
        inputLayout.setError(getContext().getString(R.string.empty));
    }

    @Override
    public ValidateControl hideErrorHard() {
        this.hideError();
        return this;
    }

    public boolean isSum() {
        return sum;
    }

    protected boolean isNumberField() {
        return value.getInputType() == FLOAT || value.getInputType() == INTEGER;
    }

    public void setInputType(int type) {
        value.setInputType(type);
    }

    public void clear() {
        value.setText(null);
    }

    /**
     * The currency shown after an amount (null: none).
     */
    public Currency getCurrency() {
        return shownCurrency;
    }

    @Override
    public void setCurrency(Currency currency) {
        shownCurrency = currency;
        if (isSum()) {
            int d;
            if (currency == null) {
                postfix.setVisibility(GONE);
                postfix.setText(null);
                d = 2;
            } else {
                postfix.setVisibility(VISIBLE);
                postfix.setCode(currency);
                d = currency.getRoundDecimals();
            }

            setRoundDecimals(d);
        }
    }

    /**
     * Reformats only when the count changes. With focus it uses edit formatting and the current
     * countSpaces; without focus it uses the same change mode that focus loss applies.
     */
    protected void setRoundDecimals(int value) {
        if (value != roundDecimals) {
            roundDecimals = value;
            if (this.value.hasFocus()) {
                SumFormatHelper.edit(this.value, roundDecimals, countSpaces);
            } else {
                SumFormatHelper.change(this.value, 1, roundDecimals);
            }
        }
    }

    /**
     * selectionEnd is read before setText and clamped to the new length; for example a caret at 6
     * in " abc  " ends at 3. updating is not set here, so afterTextChanged runs and posts to
     * liveValue.
     */
    public void trim() {
        int selectionEnd = value.getSelectionEnd();

        final String trimmed = value.getText().toString().trim();
        value.setText(trimmed);

        if (value.hasFocus()) {
            value.setSelection(Math.min(trimmed.length(), selectionEnd));
        }
    }

    /**
     * Empty text gives null. Text that still fails to parse after getValue strips spaces is
     * reported to crash logging and also gives null.
     */
    public Double getDoubleValue() {
        String s = getValue();
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            FakturaApp.crashlytics.recordException(e);
            return null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Counting stops at the first '.', so spaces in the fractional part are ignored.
        countSpaces = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                countSpaces++;
            }
            if (s.charAt(i) == '.') {
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }

        //нужно для отслеживания изменений в тексте
        liveValue.setValue(s.toString());

        // Covers the SumFormatHelper.edit call, whose own text changes re-enter this method and
        // return at once.
        updating = true;

        if (sum) {
            SumFormatHelper.edit(value, roundDecimals, countSpaces);
        }
        // Removing first keeps at most one pending message, so handleMessage runs once per pause
        // in typing.
        if (handler != null) {
            handler.removeMessages(MSG_SEARCH);
            handler.sendEmptyMessageDelayed(MSG_SEARCH, REQUEST_SEARCH_DELAY);
        }
        updating = false;


        // Runs after updating is cleared, on every user edit, for fields tagged this way and only
        // when callable is set.
        if ("amountForCrossService".equals(getTag())) {
            if (callable != null) {
                callable.methodToPass();
            }
        }

    }

    /**
     * Sets 14 sp text in the secondary text color.
     */
    public void setViceVerse() {
        value.setTextSize(14);
        value.setTextColor(getResources().getColor(R.color.secondary_text));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The IME options and the password tint are applied even during a self-made update; only
        // the value tracking below is skipped.
        if (hasFocus) {
            setImeOptions(value);
            if (isPassword) {
                showPassword.setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_IN);
            }
            if (updating) {
                return;
            }
            setAccent();
            updating = true;

            // Taken before the focus-gain reformat; for amounts getValue strips spaces, so the
            // later comparison sees space-free strings.
            oldValue = getValue();
            if (sum) {
                SumFormatHelper.change(value, 2, roundDecimals);
            }

            updating = false;
        } else {
            if (isPassword) {
                showPassword.clearColorFilter();
            }
            if (updating) {
                return;
            }
            updating = true;

            // The value is reformatted for display first, then compared with oldValue.
            if (sum) {
                SumFormatHelper.change(value, 1, roundDecimals);
            }
            updating = false;
            String val = getValue();
            if (oldValue != null && !oldValue.equals(val)) {
                onChangeEvent();
            } else {
                // Unchanged value: validation runs only when the field is empty and shows no
                // error, so leaving a blank field can surface its error. The accent is removed
                // only in this branch.
                if (!hasError() && (val == null || val.isEmpty())) {
                    validate();
                }
                hideAccent();
            }
            // Reset so isValueChanged returns false outside an editing session.
            oldValue = null;
        }
        if (valueHintText == null || valueHintText.equals("")) {
            valueHintText = (String) value.getHint();
        }
    }

    /**
     * Meaningful only between focus gain and loss; for example focus arriving on "10" and typing
     * "105" gives true.
     */
    public boolean isValueChanged() {
        return !(oldValue == null || oldValue.equals(getValue()));
    }

    public EditText getEditText() {
        return value;
    }

    public Editable getText() {
        return value.getText();
    }

    public void setText(String text) {
        value.setText(text);
    }

    public void setText(int resId) {
        value.setText(resId);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        value.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        value.setOnEditorActionListener(listener);
    }

    /**
     * Replaces the whole filter array, so calling this after setAllCaps drops the caps filter.
     */
    public TextboxControl setMaxLength(int length) {
        InputFilter[] FILTER = new InputFilter[1];
        FILTER[0] = new InputFilter.LengthFilter(length);
        value.setFilters(FILTER);
        return this;
    }

    public void setSingleLine(boolean single) {
        value.setSingleLine(single);
    }

    /**
     * Appends to the existing filters, so an earlier length limit is kept.
     */
    public void setAllCaps() {
        InputFilter[] filter = value.getFilters();
        InputFilter[] newFilter = new InputFilter[filter.length + 1];
        System.arraycopy(filter, 0, newFilter, 0, filter.length);
        newFilter[filter.length] = new InputFilter.AllCaps();
        value.setFilters(newFilter);
    }

    /**
     * An empty string clears the text. Without focus the change event fires at once; with focus
     * the caret moves to the end and the value goes to liveValue, and the focus-loss comparison
     * handles the event.
     */
    public void setValue(String s) {
        setNewDefValue(s);
        if (!value.isFocused()) {
            onChangeEvent();
        } else {
            value.setSelection(value.getText().length());
            liveValue.setValue(s);
        }
    }


    @Override
    public void setName(int resId) {
        if (inputLayout != null) {
            final Context context = value.getContext();
            inputLayout.setHint(context.getString(resId));
        } else {
            super.setName(resId);
        }
    }

    /**
     * Returns the EditText's hint rather than the TextInputLayout's.
     */
    @Override
    public String getLabel() {
        if (value == null) {
            return super.getLabel();
        } else {
            CharSequence charSequence = value.getHint();
            return charSequence == null ? null : charSequence.toString();
        }
    }

    /**
     * Handler(Callback) binds to the looper of the calling thread.
     */
    public void createHandler() {
        handler = new Handler(this);
    }

    /**
     * Returns false for every message, including ones that notify the fragment.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEARCH:
                if (fragment instanceof Host) {
                    ((Host) fragment).commissionChanged();
                }
                break;
        }
        return false;
    }

    public LiveData<String> getLiveValue() {
        return liveValue;
    }

    /**
     * Fields that are already empty are left alone, so no change event fires for them.
     */
    public void setEmptyValue() {
        if (!TextUtils.isEmpty(getValue())) {
            setValue("");
        }
    }

    /**
     * A null argument leaves that margin as it was; the container's layout params are used as
     * RelativeLayout params.
     */
    public void setContainerMargins(Integer top, Integer bottom, Integer start, Integer end) {
        ConstraintLayout container = findViewById(R.id.container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (top != null) {
            params.topMargin = top;
        }
        if (bottom != null) {
            params.bottomMargin = bottom;
        }
        if (start != null) {
            params.setMarginStart(start);
        }
        if (end != null) {
            params.setMarginEnd(end);
        }
        container.setLayoutParams(params);
    }

    /**
     * Null or empty messages still go to super, but the stored errorHint and the shown text stay
     * as they were.
     */
    @Override
    public void setErrorHint(String message) {
        super.setErrorHint(message);
        if (message != null && !message.isEmpty()) {
            errorHint = message;
            setError(message, false);
        }
    }

    @Override
    public void showError(String message) {
        setError(message, true);
    }

    /**
     * Shows the empty string resource as a non-warning message.
     */
    @Override
    protected void hideError(boolean soft) {
        setError(getContext().getString(R.string.empty), false);
    }

    /**
     * Colors the error text and the box stroke alike: red for warnings, muted otherwise,
     * transparent in simple mode.
     */
    protected void setError(String error, boolean warning) {
        inputLayout.setErrorTextColor(getErrorTextColor(warning));
        inputLayout.setBoxStrokeErrorColor(getErrorTextColor(warning));
        inputLayout.setError(error);
    }

    /**
     * Press and hold reveals the password: ACTION_DOWN shows plain text, and ACTION_UP masks it
     * again and moves the caret to the end. Returning false leaves the event for other handling.
     */
    public void showPasswordBtn() {
        isPassword = true;
        showPassword.setVisibility(VISIBLE);
        showPassword.setBackground(null);
        showPassword.setImageResource(R.drawable.password_show_btn);
        showPassword.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                value.setTransformationMethod(new PasswordTransformationMethod());
                value.setSelection(value.getText().length());
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                value.setTransformationMethod(new HideReturnsTransformationMethod());
            }
            return false;
        });
    }

    /**
     * Reuses the password button view to show a down arrow, with no touch handler, and isPassword
     * stays false.
     */
    public void showFakeSpinnerArrow() {
        showPassword.setVisibility(VISIBLE);
        showPassword.setBackground(null);
        showPassword.setImageResource(R.drawable.ic_arrow_down_triangle);
    }

    private ColorStateList getErrorTextColor(boolean warning) {
        if (isSimpleMode) {
            return getResources().getColorStateList(R.color.transparent_color);
        }
        if (warning) {
            return getResources().getColorStateList(R.color.app_red);
        }
        return getResources().getColorStateList(R.color.text_6B3D4047);
    }

    /**
     * Makes the field read-only with transparent error colors and copies the layout hint into
     * text_hint when that view exists.
     */
    public void setSimpleMode() {
        isSimpleMode = true;
        setReadOnly(true);
        inputLayout.setErrorTextColor(getResources().getColorStateList(R.color.transparent_color));
        inputLayout.setBoxStrokeErrorColor(getResources().getColorStateList(R.color.transparent_color));

        TextView textHint = findViewById(R.id.text_hint);
        if (textHint != null) {
            textHint.setText(inputLayout.getHint());
            textHint.setVisibility(VISIBLE);
        }
    }

    /**
     * The hosting fragment implements this to be told when the delay after typing has passed.
     */
    public interface Host {
        void commissionChanged();
    }

    /**
     * Для полей, в значении которых латинскую "ë" нужно заменять на кириллическую "ё".
     * @param needReplaceYo - нужна ли замена
     */
    public void setNeedReplaceYo(boolean needReplaceYo) {
        isNeedReplaceYo = needReplaceYo;
    }

    /**
     * The kind of text the field takes (android.text.InputType flags); setInputType sets it.
     */
    public int getInputType() {
        return value.getInputType();
    }
}
