/*
 * Describes one check on a form value and runs lists of such checks. Rules come from the bank's
 * JSON through parse, from the factory methods, or from subclasses that override specificValidate;
 * the static validate walks a list in order and returns the first error text. Numbers in values
 * and bounds are read leniently, accepting spaces, non-breaking spaces and a decimal comma.
 * Validators travel between components as Parcelable.
 */
package ru.taltavia.faktura.multibank.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;
import java.util.regex.Pattern;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.util.NumberUtils;

/**
 * One rule of a form field: required, length and value bounds, a regular expression, a sum, or a
 * specific check given by a subclass. validate() returns the error text, or null when the value
 * passes.
 */
public class Validator implements Parcelable {
    public enum ValidatorType {
        REQUIRED, MINLENGTH, MAXLENGTH, MINVALUE, MAXVALUE, REGEXP, SUM, SPECIFIC
    }

    /**
     * Shared instances with no value and no custom message, so the default texts are used.
     */
    public static final Validator REQUIRED_VALIDATOR = new Validator(ValidatorType.REQUIRED, null, null);
    public static final Validator SUM_VALIDATOR = new Validator(ValidatorType.SUM, null, null);

    private final ValidatorType type;
    private final String value;
    private final String message;

    public Validator(ValidatorType type, String value, String message) {
        this.type = type;
        this.value = value;
        this.message = message;
    }

    /**
     * A rule as the bank sends it: {"type": "MAXLENGTH", "value": "20", "message": "..."}.
     */
    public static Validator parse(JSONObject json) {
        if (json == null) return null;
        ValidatorType type;
        try {
            // A missing or unknown type makes valueOf throw, and the rule is dropped as null.
            type = ValidatorType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // isNull is true both for a missing key and for JSON null, so either becomes Java null
        // rather than optString's fallback.
        String value = json.isNull("value") ? null : json.optString("value");
        String message = json.isNull("message") ? null : json.optString("message");
        return new Validator(type, value, message);
    }

    protected Validator(Parcel in) {
        // The type travels as its ordinal, so reading depends on the enum keeping the constant
        // order it had when the parcel was written.
        type = ValidatorType.values()[in.readInt()];
        value = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(value);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Validator> CREATOR = new Creator<Validator>() {
        @Override
        public Validator createFromParcel(Parcel in) {
            return new Validator(in);
        }

        @Override
        public Validator[] newArray(int size) {
            return new Validator[size];
        }
    };

    public static Validator maxLength(int length) {
        return new Validator(ValidatorType.MAXLENGTH, String.valueOf(length), null);
    }

    public static Validator minLength(int length) {
        return new Validator(ValidatorType.MINLENGTH, String.valueOf(length), null);
    }

    public static Validator maxValue(double value) {
        // The bound is stored as text, e.g. 1500.0 becomes "1500.0", and is parsed back on every
        // check.
        return new Validator(ValidatorType.MAXVALUE, String.valueOf(value), null);
    }

    public static Validator minValue(double value) {
        return new Validator(ValidatorType.MINVALUE, String.valueOf(value), null);
    }

    public ValidatorType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The check of a SPECIFIC validator: the error text, or null when the value is right.
     */
    protected String specificValidate(String string) {
        return null;
    }

    public static String getRequiredMessage(String message, Context context) {
        return TextUtils.isEmpty(message) ? context.getString(R.string.validator_required) : message;
    }

    public static String getRegexpMessage(String message, Context context) {
        return TextUtils.isEmpty(message) ? context.getString(R.string.validator_wrong_format) : message;
    }

    private static int toInt(String s) {
        Double d = parse(s);
        // A null or unreadable bound becomes 0, and a fractional one is truncated: "12.9" gives
        // 12.
        return d == null ? 0 : d.intValue();
    }

    private static Double parse(String s) {
        if (s == null) return null;
        try {
            // Grouping spaces and a decimal comma are accepted, so "1 234,5" parses as 1234.5;
            // anything else that cannot be read yields null.
            return Double.parseDouble(s.replace(" ", "").replace("\u00a0", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Runs the validators in order and returns the first error, or null. An empty value is only
     * checked by REQUIRED: the other rules apply to what was entered.
     */
    public static String validate(Context context, List<Validator> validators, String value,
                                  Field.Input input, boolean isInteger) {
        if (validators == null) return null;
        // Null, empty and whitespace-only values such as "  " count as empty.
        boolean empty = TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
        for (Validator v : validators) {
            // Order matters: the first failing validator decides the message, so a REQUIRED rule
            // placed first wins over format errors.
            String error = v.check(context, value, empty, isInteger);
            if (error != null) return error;
        }
        return null;
    }

    private String check(Context context, String value, boolean empty, boolean isInteger) {
        if (type == ValidatorType.REQUIRED) {
            // REQUIRED is the only rule that looks at empty values; the rules below let them pass.
            return empty ? getRequiredMessage(message, context) : null;
        }
        if (empty) return null;
        switch (type) {
            case MINLENGTH: {
                int min = toInt(this.value);
                // Length counts characters as typed, spaces included, so "12 34" is 5 long.
                return value.length() < min
                        ? (message != null ? message : context.getString(R.string.validator_min_length, min)) : null;
            }
            case MAXLENGTH: {
                int max = toInt(this.value);
                return value.length() > max
                        ? (message != null ? message : context.getString(R.string.validator_max_length, max)) : null;
            }
            case MINVALUE: {
                Double d = parse(value);
                Double min = parse(this.value);
                // Text that is not a number fails with the wrong-format message; a missing or
                // unreadable bound lets any number pass.
                if (d == null) return getRegexpMessage(message, context);
                return min != null && d < min
                        ? (message != null ? message : context.getString(R.string.validator_min_value,
                        NumberUtils.formatSum(min))) : null;
            }
            case MAXVALUE: {
                Double d = parse(value);
                Double max = parse(this.value);
                if (d == null) return getRegexpMessage(message, context);
                return max != null && d > max
                        ? (message != null ? message : context.getString(R.string.validator_max_value,
                        NumberUtils.formatSum(max))) : null;
            }
            case SUM: {
                Double d = parse(value);
                // A sum must be a number above zero, and a whole one when isInteger is set: "10,5"
                // gives 10.5, which differs from its floor 10 and fails.
                if (d == null || d <= 0 || (isInteger && d != Math.floor(d))) {
                    return message != null ? message : context.getString(R.string.validator_wrong_sum);
                }
                return null;
            }
            case REGEXP:
                // matches() requires the whole value to fit the pattern, which is compiled again
                // on every check; a null pattern passes everything.
                return this.value != null && !Pattern.compile(this.value).matcher(value).matches()
                        ? getRegexpMessage(message, context) : null;
            case SPECIFIC:
                // The subclass decides; the base implementation accepts every value.
                return specificValidate(value);
            default:
                return null;
        }
    }
}
