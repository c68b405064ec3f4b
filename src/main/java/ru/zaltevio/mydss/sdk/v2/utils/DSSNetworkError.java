/*
 * Serializable network error that carries a type code and, when built from a response, the HTTP
 * status and response body. The three-argument constructor reads the body's "error" field, or the
 * raw body if it is not JSON, and maps known server strings to type constants. Unknown strings
 * become DSS_ERROR_CANNOT_PARSE_RESPONSE. The message is not stored: getMessage reads it from the
 * dsssdk_network_errors string-array resource by type index on each call.
 */
package ru.zaltevio.mydss.sdk.v2.utils;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.R;

public class DSSNetworkError implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while the fields stay the same.
     */
    private static final long serialVersionUID = 987654344979011L;

    /**
     * Type codes double as indexes into dsssdk_network_errors, so each value must match the
     * position of its message there.
     */
    public static final int DSS_IS_ERROR_OK = 0;
    public static final int DSS_IS_ERROR_NO_CONNECTION = 1;
    public static final int DSS_IS_ERROR_SERVER_NOT_AVAILABLE = 2;
    public static final int DSS_IS_ERROR_GENERAL = 3;
    public static final int DSS_IS_ERROR_URL_NOT_FOUND = 4;
    public static final int DSS_IS_ERROR_USER_NOT_READY_TO_SIGN = 5;
    public static final int DSS_IS_ERROR_FINGERPRINT_ALREADY_SET = 6;
    public static final int DSS_ERROR_OPERATION_NOT_SUPPORTED = 7;
    public static final int DSS_ERROR_AWAITING_USER_CONFIRMATION = 8;
    public static final int DSS_ERROR_ACTION_REJECTED_BY_USER = 9;
    public static final int DSS_ERROR_SELFREGISTRATION_FORBIDDEN = 10;
    public static final int DSS_ERROR_UNSUSPECTED_STATUS = 11;
    public static final int DSS_ERROR_CANNOT_PARSE_RESPONSE = 12;
    public static final int DSS_ERROR_INVALID_DOCUMENT = 13;
    public static final int DSS_ERROR_USER_NOT_FOUND = 14;
    public static final int DSS_ERROR_USER_BLOCKED = 15;
    public static final int DSS_ERROR_INVALID_AUTHENTICATION_SCHEME = 16;
    public static final int DSS_ERROR_KEY_EXPIRED_OR_NOT_YET_VALID = 17;
    public static final int DSS_ERROR_DEVICE_BLOCKED = 18;
    public static final int DSS_ERROR_INVALID_HMAC = 19;
    public static final int DSS_ERROR_ASSERTION_REPLAY = 20;
    public static final int DSS_ERROR_INVALID_LICENSE = 21;
    public static final int DSS_ERROR_INVALID_GRANT = 22;
    public static final int DSS_ERROR_INVALID_KINIT = 23;
    public static final int DSS_ERROR_KEY_ALREADY_CONFIRMED = 24;
    public static final int DSS_ERROR_INVALID_INPUT = 25;
    public static final int DSS_ERROR_INVALID_IDENTIFIER = 26;
    public static final int DSS_ERROR_WRONG_OPERATION = 27;
    public static final int DSS_ERROR_INVALID_LOGIN = 28;
    public static final int DSS_ERROR_NOT_UNIQUE_LOGIN = 29;
    public static final int DSS_ERROR_INVALID_PHONE = 30;
    public static final int DSS_ERROR_NOT_UNIQUE_PHONE = 31;
    public static final int DSS_ERROR_INVALID_EMAIL = 32;
    public static final int DSS_ERROR_NOT_UNIQUE_EMAIL = 33;
    public static final int DSS_ERROR_INVALID_DEVICE_FINGERPRINT = 34;
    public static final int DSS_ERROR_NOT_UNIQUE_DEVICE_FINGERPRINT = 35;
    public static final int DSS_ERROR_INVALID_DEVICE_PARAMS = 36;
    public static final int DSS_ERROR_INVALID_KEY_ID = 37;
    public static final int DSS_ERROR_KEY_NOT_FOUND = 38;
    public static final int DSS_ERROR_EXISTING_DEVICE_FINGERPRINT = 39;
    public static final int DSS_ERROR_GENERATED_ALIAS_ONLY = 40;

    private int type;
    /**
     * Raw response body; null when the single-argument constructor was used.
     */
    private String HTTPPayload;
    /**
     * HTTP status; 0 when the single-argument constructor was used.
     */
    private int code;

    public DSSNetworkError(int type)
    {
        // With this constructor the type is kept as given and no response is parsed.
        this.type = type;
    }

    public DSSNetworkError(int type, int httpCode, String payload)
    {
        this.type = type;
        this.HTTPPayload = payload;
        this.code = httpCode;

        // Parsing runs after the fields are set and may replace the type passed in. A body with a
        // known server string, e.g. user_blocked, gives 15, and any other readable body gives 12.
        tryParseResponse();
    }

    private String[] getErrors() {
        // Any exception while reaching the singleton, its Context or the resource gives an empty
        // array, so getMessage returns an empty string.
        try {
            MyDss sdk = MyDss.getInstance();
            Context ctx = sdk.getContext();
            return ctx.getResources().getStringArray(R.array.dsssdk_network_errors);
        } catch (Exception e) {
            return new String[0];
        }
    }

    // Maps the server's "error" field (or the raw payload if it is not JSON) to an error type
    private void tryParseResponse()
    {
        try {
            String json = null;
            try {
                // If the body is not a JSON object, or has no "error" key, a JSONException is
                // thrown. In that case the whole body is used as the code: plain text user_blocked
                // still maps to 15, but {"message":"x"} maps to 12.
                JSONObject object = new JSONObject(HTTPPayload);
                json = object.getString("error");
            } catch (JSONException e) {
                json = HTTPPayload;
            }

            // This local code hides the HTTP-status field; here it holds the server's error
            // string.
            String code = json;
            // If code is null, the switch throws NullPointerException, and the outer catch absorbs
            // it. A null body therefore leaves the type from the constructor unchanged.
            switch(code) {
                case "user_not_found":
                    type = DSS_ERROR_USER_NOT_FOUND;
                    break;
                case "user_blocked":
                    type = DSS_ERROR_USER_BLOCKED;
                    break;
                case "invalid_authentication_scheme":
                    type = DSS_ERROR_INVALID_AUTHENTICATION_SCHEME;
                    break;
                case "key_expired_or_not_yet_valid":
                    type = DSS_ERROR_KEY_EXPIRED_OR_NOT_YET_VALID;
                    break;
                case "device_blocked":
                    type = DSS_ERROR_DEVICE_BLOCKED;
                    break;
                case "invalid_hmac":
                    type = DSS_ERROR_INVALID_HMAC;
                    break;
                case "assertion_replay":
                    type = DSS_ERROR_ASSERTION_REPLAY;
                    break;
                case "invalid_license":
                    type = DSS_ERROR_INVALID_LICENSE;
                    break;
                case "invalid_grant":
                    type = DSS_ERROR_INVALID_GRANT;
                    break;
                case "invalid_kinit":
                    type = DSS_ERROR_INVALID_KINIT;
                    break;
                case "key_already_confirmed":
                    type = DSS_ERROR_KEY_ALREADY_CONFIRMED;
                    break;
                case "invalid_input":
                    type = DSS_ERROR_INVALID_INPUT;
                    break;
                case "invalid_identifier":
                    type = DSS_ERROR_INVALID_IDENTIFIER;
                    break;
                case "wrong_operation":
                    type = DSS_ERROR_WRONG_OPERATION;
                    break;
                case "invalid_login":
                    type = DSS_ERROR_INVALID_LOGIN;
                    break;
                case "not_unique_login":
                    type = DSS_ERROR_NOT_UNIQUE_LOGIN;
                    break;
                case "invalid_phone":
                    type = DSS_ERROR_INVALID_PHONE;
                    break;
                case "not_unique_phone":
                    type = DSS_ERROR_NOT_UNIQUE_PHONE;
                    break;
                case "invalid_email":
                    type = DSS_ERROR_INVALID_EMAIL;
                    break;
                case "not_unique_email":
                    type = DSS_ERROR_NOT_UNIQUE_EMAIL;
                    break;
                case "invalid_device_fingerprint":
                    type = DSS_ERROR_INVALID_DEVICE_FINGERPRINT;
                    break;
                case "not_unique_device_fingerprint":
                    type = DSS_ERROR_NOT_UNIQUE_DEVICE_FINGERPRINT;
                    break;
                case "invalid_device_params":
                    type = DSS_ERROR_INVALID_DEVICE_PARAMS;
                    break;
                case "existing_device_fingerprint":
                    type = DSS_ERROR_EXISTING_DEVICE_FINGERPRINT;
                    break;
                case "generated_alias_only":
                    type = DSS_ERROR_GENERATED_ALIAS_ONLY;
                    break;
                default:
                    // Any unrecognised string overwrites the type given to the constructor with
                    // DSS_ERROR_CANNOT_PARSE_RESPONSE (12).
                    type = DSS_ERROR_CANNOT_PARSE_RESPONSE;
            }
        } catch (Exception e) {}
    }

    public int getHTTPCode()
    {
        return code;
    }

    public String getHTTPPayload()
    {
        return HTTPPayload;
    }

    public String getMessage() {
        String[] errors = getErrors();
        // A negative type, or one past the end of the array (also the case when the resource could
        // not be read), gives an empty string.
        return type >= 0 && type < errors.length ? errors[type] : "";
    }

    public int getType() {
        return type;
    }
}
