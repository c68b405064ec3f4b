package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.model.VariantItem;
import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * The description of one form field: its request key, kind (Input), title, hint, value, choices,
 * rules (validators) and flags. The factories build the fields that the screens put on their forms;
 * the controls read it in setField.
 */
public class Field implements Parcelable {

    public enum Input {
        TEXTBOX, MEMO, TEXT, CURRENCYBOX, COUNTERBOX, COMBOBOX, CHECKBOX, AGREEMENT, DATE, PERIOD,
        MOBILEBOX, NEWMOBILEBOX, ACCOUNT, CARD, DEPOSIT, LOAN, DEPARTMENT, FILE, SEARCH_BY_ITEMS,
        SEARCH_ORG, BARCODE, ADDRESS
    }

    private String reqKey;
    private String name;
    private String hint;
    private String defValue;
    private String mask;
    private Input input = Input.TEXTBOX;
    private List values;
    private ArrayList<VariantItem> variants;
    private List<Validator> validators = new ArrayList<>();
    private AccountComboboxType accountType;
    private int maxLength;
    boolean readOnly;
    private boolean sum;
    private boolean digitOnly;
    private boolean onChangeEvent;
    private boolean withoutDay;
    private boolean freeDocField;
    private boolean emptyIfNoDefaultValue;

    /**
     * A field as the bank sends it in a form: {"reqKey", "name", "hint", "input" (Input name),
     * "defValue", "mask", "readOnly", "required", "sum", "digitOnly", "onChangeEvent", "maxLength",
     * "values": [{"id", "name", "hint"}], "validators": [{"type", "value", "message"}]}.
     */
    public static Field parse(JSONObject json) {
        if (json == null) return null;
        Field field = new Field(opt(json, "name"), opt(json, "defValue"));
        field.reqKey = opt(json, "reqKey");
        field.hint = opt(json, "hint");
        field.mask = opt(json, "mask");
        String input = opt(json, "input");
        if (input != null) {
            try {
                field.input = Input.valueOf(input);
            } catch (IllegalArgumentException ignored) {
                field.input = Input.TEXTBOX;
            }
        }
        field.readOnly = json.optBoolean("readOnly");
        field.sum = json.optBoolean("sum");
        field.digitOnly = json.optBoolean("digitOnly");
        field.onChangeEvent = json.optBoolean("onChangeEvent");
        field.maxLength = json.optInt("maxLength");
        JSONArray values = json.optJSONArray("values");
        if (values != null) {
            ArrayList<SelectItem> items = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                JSONObject v = values.optJSONObject(i);
                if (v == null) continue;
                SelectItem item = new SelectItem(opt(v, "id"), opt(v, "name"));
                item.setHint(opt(v, "hint"));
                items.add(item);
            }
            field.values = items;
        }
        JSONArray validators = json.optJSONArray("validators");
        if (validators != null) {
            for (int i = 0; i < validators.length(); i++) {
                Validator v = Validator.parse(validators.optJSONObject(i));
                if (v != null) field.validators.add(v);
            }
        }
        if (field.maxLength > 0) field.validators.add(Validator.maxLength(field.maxLength));
        return field.setRequired(json.optBoolean("required"));
    }

    private static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public static ArrayList<Field> parseList(JSONArray array) {
        ArrayList<Field> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Field f = parse(array.optJSONObject(i));
                if (f != null) list.add(f);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    protected Field(Parcel in) {
        reqKey = in.readString();
        name = in.readString();
        hint = in.readString();
        defValue = in.readString();
        mask = in.readString();
        input = Input.values()[in.readInt()];
        values = in.readArrayList(SelectItem.class.getClassLoader());
        validators = in.createTypedArrayList(Validator.CREATOR);
        String type = in.readString();
        accountType = type == null ? null : AccountComboboxType.valueOf(type);
        maxLength = in.readInt();
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        readOnly = flags[0];
        sum = flags[1];
        digitOnly = flags[2];
        onChangeEvent = flags[3];
        withoutDay = flags[4];
        freeDocField = flags[5];
        emptyIfNoDefaultValue = flags[6];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reqKey);
        dest.writeString(name);
        dest.writeString(hint);
        dest.writeString(defValue);
        dest.writeString(mask);
        dest.writeInt(input.ordinal());
        dest.writeList(values);
        dest.writeTypedList(validators);
        dest.writeString(accountType == null ? null : accountType.name());
        dest.writeInt(maxLength);
        dest.writeBooleanArray(new boolean[]{readOnly, sum, digitOnly, onChangeEvent, withoutDay,
                freeDocField, emptyIfNoDefaultValue});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    public Field(String name, String defValue) {
        this.name = name;
        this.defValue = defValue;
    }

    public Field(int nameRes, String defValue) {
        this(getString(nameRes), defValue);
    }

    private static String getString(int res) {
        Context context = FakturaApp.getContext();
        return res == 0 || context == null ? null : context.getString(res);
    }

    private static Field create(Input input, String reqKey, String name, String hint, String defValue) {
        Field field = new Field(name, defValue);
        field.input = input;
        field.reqKey = reqKey;
        field.hint = hint;
        return field;
    }

    // ---- text boxes ----

    public static Field newTextbox(int nameRes, int hintRes) {
        return create(Input.TEXTBOX, null, getString(nameRes), getString(hintRes), null);
    }

    public static Field newTextbox(String reqKey, int nameRes, int hintRes, String defValue) {
        return create(Input.TEXTBOX, reqKey, getString(nameRes), getString(hintRes), defValue);
    }

    /**
     * @param sum      the value is an amount of money
     * @param digitOnly only digits can be typed
     * @param required the field must be filled in
     */
    public static Field newTextbox(String reqKey, int nameRes, int hintRes, String defValue,
                                   boolean sum, boolean digitOnly, boolean required) {
        Field field = newTextbox(reqKey, nameRes, hintRes, defValue);
        field.sum = sum;
        field.digitOnly = digitOnly;
        if (sum) field.input = Input.CURRENCYBOX;
        return field.setRequired(required);
    }

    public static Field newTextbox(int nameRes, String defValue, boolean sum, boolean digitOnly, boolean required) {
        return newTextbox(null, nameRes, 0, defValue, sum, digitOnly, required);
    }

    public static Field newTextbox(String reqKey, int nameRes, String defValue, boolean readOnly) {
        return newTextbox(reqKey, nameRes, 0, defValue).setReadOnly(readOnly);
    }

    public static Field newAccountTextboxField(Context context, String reqKey, int nameRes, String defValue,
                                               boolean newAccountValidation, boolean required, boolean readOnly) {
        Field field = newTextbox(reqKey, nameRes, 0, defValue, false, true, required);
        field.input = Input.ACCOUNT;
        field.addValidator(new Validator(Validator.ValidatorType.MINLENGTH, "20",
                context.getString(ru.taltavia.faktura.multibank.R.string.validator_account)));
        return field.setReadOnly(readOnly);
    }

    public static Field newMemo(String reqKey, int nameRes, int maxLength, boolean required, String defValue) {
        Field field = create(Input.MEMO, reqKey, getString(nameRes), null, defValue);
        field.maxLength = maxLength;
        if (maxLength > 0) field.addValidator(Validator.maxLength(maxLength));
        return field.setRequired(required);
    }

    public static Field newMemo(String reqKey, int nameRes, int maxLength, boolean required, boolean readOnly) {
        return newMemo(reqKey, nameRes, maxLength, required, (String) null).setReadOnly(readOnly);
    }

    public static Field newPhone(String reqKey, int nameRes, boolean required) {
        Field field = create(Input.NEWMOBILEBOX, reqKey, getString(nameRes), null, null);
        field.digitOnly = true;
        return field.setRequired(required);
    }

    public static Field newDate(String reqKey, int nameRes, boolean required, boolean onChangeEvent, String defValue) {
        Field field = create(Input.DATE, reqKey, getString(nameRes), null, defValue);
        field.onChangeEvent = onChangeEvent;
        return field.setRequired(required);
    }

    // ---- choices ----

    public static Field newCombobox(String reqKey, int nameRes, List values, boolean required, String defValue) {
        Field field = create(Input.COMBOBOX, reqKey, getString(nameRes), null, defValue);
        field.values = values;
        return field.setRequired(required);
    }

    public static Field newCombobox(int nameRes, List values, boolean required, String defValue) {
        return newCombobox(null, nameRes, values, required, defValue);
    }

    /**
     * A choice of the client's products of the given kind.
     */
    public static Field newCombobox(String reqKey, int nameRes, AccountComboboxType type, String defValue,
                                    boolean readOnly) {
        Field field = new AccountFieldWithType(getString(nameRes), defValue, type);
        field.input = Input.ACCOUNT;
        field.reqKey = reqKey;
        field.accountType = type;
        return field.setRequired(true).setReadOnly(readOnly);
    }

    public static Field newCombobox(String reqKey, int nameRes, AccountComboboxType type, String defValue,
                                    boolean readOnly, boolean emptyIfNoDefaultValue) {
        Field field = newCombobox(reqKey, nameRes, type, defValue, readOnly);
        field.emptyIfNoDefaultValue = emptyIfNoDefaultValue;
        return field;
    }

    public static Field newCheckbox(String reqKey, String name, boolean checked, boolean readOnly) {
        Field field = create(Input.CHECKBOX, reqKey, name, null, String.valueOf(checked));
        return field.setReadOnly(readOnly);
    }

    /**
     * The consent check box with its text; checking it is required.
     */
    public static Field newAgreement(String text, String defValue) {
        Field field = create(Input.AGREEMENT, "agreement", text, null, defValue);
        return field.setRequired(true);
    }

    // ---- fluent setters ----

    public Field setRequired() {
        return setRequired(true);
    }

    public Field setRequired(boolean required) {
        boolean has = false;
        for (Validator v : validators) {
            if (v.getType() == Validator.ValidatorType.REQUIRED) has = true;
        }
        if (required && !has) {
            validators.add(0, Validator.REQUIRED_VALIDATOR);
        } else if (!required && has) {
            for (int i = validators.size() - 1; i >= 0; i--) {
                if (validators.get(i).getType() == Validator.ValidatorType.REQUIRED) validators.remove(i);
            }
        }
        return this;
    }

    public Field setSum() {
        sum = true;
        if (input == Input.TEXTBOX) input = Input.CURRENCYBOX;
        return this;
    }

    public Field setDigitOnly() {
        digitOnly = true;
        return this;
    }

    public Field setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public Field addValidator(Validator validator) {
        validators.add(validator);
        return this;
    }

    public Field setValues(ArrayList values) {
        this.values = values;
        return this;
    }

    public Field setOnChangeEvent(boolean onChangeEvent) {
        this.onChangeEvent = onChangeEvent;
        return this;
    }

    // ---- getters ----

    public String getReqKey() {
        return reqKey;
    }

    public void setReqKey(String reqKey) {
        this.reqKey = reqKey;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public List getValues() {
        return values;
    }

    public ArrayList<VariantItem> getVariants() {
        return variants;
    }

    public void setVariants(ArrayList<VariantItem> variants) {
        this.variants = variants;
    }

    public List<Validator> getValidators() {
        return validators;
    }

    public AccountComboboxType getAccountType() {
        return accountType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSum() {
        return sum;
    }

    public boolean isDigitOnly() {
        return digitOnly;
    }

    public boolean isOnChangeEvent() {
        return onChangeEvent;
    }

    public boolean isWithoutDay() {
        return withoutDay;
    }

    public void setWithoutDay(boolean withoutDay) {
        this.withoutDay = withoutDay;
    }

    public boolean isFreeDocField() {
        return freeDocField;
    }

    public void setFreeDocField(boolean freeDocField) {
        this.freeDocField = freeDocField;
    }

    public boolean isEmptyIfNoDefaultValue() {
        return emptyIfNoDefaultValue;
    }
}
