/*
 * Serializable error value that pairs an integer type code with a readable message. Setting the
 * type, in either constructor or through setType, looks up the message by index in the
 * dsssdk_errors string-array resource, using the Context of the MyDss singleton. If that lookup
 * fails or the type has no entry, the message is empty. setMessage can overwrite the text
 * afterwards, but a later setType replaces it again.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import android.content.Context;

import java.io.Serializable;

import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.R;

public class DSSError implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable across builds as long as the
     * field layout stays the same.
     */
    private static final long serialVersionUID = 7856498344979011L;

    /**
     * Each type code is used directly as an index into dsssdk_errors, so a constant's value must
     * match the position of its message there; DSS_ERROR_PASS_EMPTY (4), for example, reads the
     * fifth entry.
     */
    public static final int DSS_ERROR_OK = 0;
    public static final int DSS_ERROR_GENERAL = 1;
    public static final int DSS_ERROR_ACTIVATION_CODE_EMPTY = 2;
    public static final int DSS_ERROR_NAME_EMPTY = 3;
    public static final int DSS_ERROR_PASS_EMPTY = 4;
    public static final int DSS_ERROR_PASS_INCORRECT = 5;
    public static final int DSS_ERROR_KEY_SAVE_FAILED = 6;
    public static final int DSS_ERROR_NAME_EXISTS = 7;
    public static final int DSS_ERROR_MAX_RECORDS_COUNT_EXCEEDED = 8;
    public static final int DSS_ERROR_USER_NOT_FOUND = 9;
    public static final int DSS_ERROR_ACTIVATION_CODE_INCORRECT = 10;
    public static final int DSS_ERROR_HARDWARE_DECRYPTION = 11;
    public static final int DSS_ERROR_PASS_POLICY_MISMATCH = 12;
    public static final int DSS_ERROR_USER_NOT_READY_TO_SIGN = 13;
    public static final int DSS_ERROR_KEYFLAGS_CORRUPTED = 14;
    public static final int DSS_ERROR_ALREADY_ACTIVATED = 15;
    public static final int DSS_ERROR_ACTIVITY_WAS_CLOSED = 16;
    public static final int DSS_ERROR_PASSWORD_ALREADY_SUBMITTED = 17;
    public static final int DSS_ERROR_QR_TYPE_INVALID = 18;
    public static final int DSS_ERROR_KEY_STATUS_INVALID = 19;
    public static final int DSS_ERROR_QR_DOES_NOT_MATCH_USER = 20;
    public static final int DSS_ERROR_USER_CANCELED = 21;
    public static final int DSS_ERROR_NO_ROOT_CERT_FOUND = 22;
    public static final int DSS_ERROR_MISSING_DEVICE_TOKEN = 23;
    public static final int DSS_ERROR_NO_CONTEXT_PASSED = 24;
    public static final int DSS_ERROR_CRYPTOGRAPHY_UTILS_UNINITIALIZED = 25;
    public static final int DSS_ERROR_SDK_UNINITIALIZED = 26;
    public static final int DSS_ERROR_APP_IS_BLOCKED = 27;
    public static final int DSS_ERROR_SDK_ALREADY_INITIALIZED = 28;
    public static final int DSS_ERROR_DEVICE_STATUS_INCORRECT = 29;
    public static final int DSS_ERROR_DEVICE_NOT_FOUND = 30;
    public static final int DSS_ERROR_FORGOT_PASSWORD = 31;
    public static final int DSS_ERROR_VERIFICATION_DECLINED = 32;
    public static final int DSS_ERROR_ALIEN_QR_CODE_SCANNED = 33;

    private String message;
    private int type;

    public DSSError(int type)
    {
        setType(type);
    }

    public DSSError()
    {
        // The no-argument form uses DSS_ERROR_OK, which reads entry 0.
        setType(DSS_ERROR_OK);
    }

    private String[] getErrors() {
        // Any exception while getting the singleton, its Context or the resource gives an empty
        // array, so the message becomes empty and the failure does not reach the caller.
        try {
            MyDss sdk = MyDss.getInstance();
            Context ctx = sdk.getContext();
            return ctx.getResources().getStringArray(R.array.dsssdk_errors);
        } catch (Exception e) {
            return new String[0];
        }
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Protected so subclasses can change the type; every call rewrites message, discarding any
     * text set through setMessage.
     */
    protected void setType(int type) {
        this.type = type;
        String[] errors = getErrors();
        // For a negative type, or a type such as 40 when the array has 34 entries, the message is
        // set to empty and no ArrayIndexOutOfBoundsException is thrown.
        if (type >= 0 && type < errors.length)
            this.message = errors[type];
        else
            this.message = "";
    }
}
