package ru.taltavia.faktura.multibank.api.datadroid.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.datadroid.request.LoginRequest;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.Confirm3ds20To;
import ru.taltavia.faktura.multibank.model.ConversionRates;
import ru.taltavia.faktura.multibank.model.DepositOpenForm;
import ru.taltavia.faktura.multibank.model.FormParams;
import ru.taltavia.faktura.multibank.model.Otp;
import ru.taltavia.faktura.multibank.model.Warning;
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkViewModel;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Parses the server envelope {"response": {"result", "message", "object"}} and turns every
 * non-zero result into a CustomRequestException, with code-specific details attached as a Bundle.
 */
public class ErrorHandler {

    public static FormParams FORM_PARAMS;

    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = -1;
    public static final int INSTANCE_ID_NOT_FOUND = -99;
    private static final int INVALID_PARAMETERS = -100;
    private static final int NEED_UPDATE_APP = -7;
    public static final int PIN_CODE_NOT_SET = -98;
    public static final int ERROR_IN_REPEAT_TRANSFER_REQUEST = -300;

    public static final int LOGIN_BLOCK_BUT_LOGIN_RECOVER_ALLOW = -102;
    public static final int LOGIN_BLOCK_TIME_UNLOCK_BUT_LOGIN_RECOVER_ALLOW = -103;
    public static final int REG_CLIENT_NOT_FOUND = -95;
    public static final int OTP_TIMEOUT = -109;
    public static final int SERVER_MESSAGE_CODE = -101;
    public static final int VERIFY_3DS_2_0_CODE = 19;
    public static final int NEED_PUSH_CONFIRM = 11;
    public static final int NEED_PUSH_CONFIRM_AUTHORIZED = 12;
    public static final int COMMISSION_CHANGED = 16;
    public static final int NEED_REPEAT_TRANSFER_REQUEST = 17;

    public static final int BLOCK_CODE_TIMES = -203;
    public static final int QR_CODE_NOT_FOUND = -204;

    public static final int SESSION_EXPIRED_CODE = 3;
    public static final int WARNING_CODE = 5;
    public static final int SERVICE_FORM_HAS_BEEN_CHANGED = 6;
    public static final int OBJECT_NOT_FOUND = 7;
    public static final int NEW_SERVICE_FORM_SCREEN = 8;
    public static final int DEEP = 18;
    public static final int CHANGE_TEMP_PASSWORD = 9;
    public static final int USE_TRANSFERS_TO_OWN_ACCS = 10;
    public static final int COURSES_CHANGED = 4;
    public static final int DEPOSIT_FORM_HAS_BEEN_CHANGED = 14;
    public static final int VERIFY_CODE = 1;
    public static final int VERIFY_3DS_CODE = 2;
    public static final int REQUEST_ALREADY_SENT = 15;
    public static final int DEVICES_CHANGED = -97;
    public static final int TIMEOUT_EXCEPTION = -505;

    public static final String TIME_TO_UNLOCK = "timeToUnlock";
    public static final String SESSION_ID_KEY = "sessionId";
    public static final String WARNINGS = "warnings";
    public static final String SLEEP_TIME = "sleepTime";
    public static final String ID = "id";
    public static final String STRING_ID = "string_id";
    public static final String DEEP_LINK = "deeplink";
    private static final String PARAM_OBJECT = "paramObject";
    public static final String BUTTONS = "buttons";
    private static final SparseIntArray SERVER_ERRORS = new SparseIntArray();
    private static DeepLinkViewModel deepLinkViewModel;

    static {
        SERVER_ERRORS.put(SERVICE_UNAVAILABLE, R.string.server_error_code_1);
        SERVER_ERRORS.put(NEED_UPDATE_APP, R.string.server_error_code_7);
        SERVER_ERRORS.put(INVALID_PARAMETERS, R.string.server_error_code_100);
        SERVER_ERRORS.put(ERROR_IN_REPEAT_TRANSFER_REQUEST, R.string.payment_successfully_sent);
    }

    private static boolean isRepeat = false;

    /**
     * Code -101 shows the server's own message verbatim; any other code maps to a local string,
     * and unmapped codes get the generic no-code text. Returns null without a context, even for
     * mapped codes.
     */
    public static String getTextError(Context context, int code, String message) {
        if (code == -101) {
            return message;
        }
        // SparseIntArray.get returns 0 for a missing key, which is why 0 is treated as "no
        // mapping".
        int errorStringId = SERVER_ERRORS.get(code);
        if (context == null) {
            return null;
        } else {
            return context.getString(errorStringId == 0 ? R.string.server_error_no_code : errorStringId);
        }
    }

    public static JSONObject processErrors(String response) throws JSONException, CustomRequestException {
        return processErrors(response, null, true);
    }

    public static String getMessage(String formattedResponse) throws JSONException, CustomRequestException {
        return getMessage(processErrors(formattedResponse, null, false));
    }

    /**
     * With needInner true the caller gets the "object" node (possibly null); with false it gets
     * the whole "response" node so the message stays reachable.
     */
    public static JSONObject processErrors(String response, Request request, boolean needInner) throws JSONException, CustomRequestException {
        JSONObject rootObj = new JSONObject(response);
        JSONObject errObj = rootObj.optJSONObject("response");
        if (errObj == null)
            throw new JSONException("wrong structure of response from server: there are no required fields");
        // A missing "result" counts as 0, so an envelope without a result is treated as success.
        int errCode = JsonParser.getNotNullableInt(errObj, "result", 0);
        JSONObject innerObj = errObj.optJSONObject("object");
        // The listener sees every result code, including OK, before success or failure is decided.
        if (request instanceof VerifyCodeListener)
            ((VerifyCodeListener) request).verifyCode(errCode);
        if (errCode == OK) {
            // Any successful response ends a pending repeat-transfer sequence.
            isRepeat = false;
            return needInner ? innerObj : errObj;
        } else {
            CustomRequestException exception = new CustomRequestException(errCode, getMessage(errObj));
            // A request-specific handler takes precedence: if it returns details, the generic
            // handling below is skipped entirely.
            if (request instanceof VerifyErrorListener) {
                Bundle details = ((VerifyErrorListener) request).verifyError(errCode, innerObj);
                if (details != null) {
                    throw exception.setDetails(details);
                }
            }
            // While a repeat transfer is pending, any result other than 17 is reported as code
            // -300. Getting that far means the transfer was already sent, which is why -300 maps
            // to the "payment successfully sent" text.
            if (isRepeat && errCode != NEED_REPEAT_TRANSFER_REQUEST) {
                isRepeat = false;
                throw new CustomRequestException(ERROR_IN_REPEAT_TRANSFER_REQUEST);
            }
            Otp otp = Otp.parse(innerObj);
            if (otp != null) {
                // An OTP description only counts when both length bounds are non-zero; otherwise
                // the code falls through to the switch.
                if (otp.getMinOtpFieldLength() != 0 && otp.getMaxOtpFieldLength() != 0) {
                    Bundle details = new Bundle();
                    details.putParcelable("saved_bundle_data", Otp.parse(innerObj));
                    throw exception.setDetails(details);
                }
            }
            // The first four cases fall through on purpose, so a single response can set details
            // in several of them. Each setDetails call here replaces the Bundle set by an earlier
            // case, so the last matching block wins.
            switch (errCode) {
                case NEED_PUSH_CONFIRM:
                case NEED_PUSH_CONFIRM_AUTHORIZED:
                    if (innerObj != null) {
                        if (innerObj.has("bankInfos")) {
                            exception.setDetails(LoginRequest.parseLoginInnerResponse(innerObj));
                        }
                    }
                    // falls through
                case LOGIN_BLOCK_TIME_UNLOCK_BUT_LOGIN_RECOVER_ALLOW:
                    if (innerObj != null && innerObj.has(TIME_TO_UNLOCK)) {
                        Bundle details = new Bundle();
                        details.putInt(TIME_TO_UNLOCK, JsonParser.getNotNullableInt(innerObj, TIME_TO_UNLOCK));
                        exception.setDetails(details);
                    }
                    // falls through
                case NEED_REPEAT_TRANSFER_REQUEST:
                    // Both sleepTime and id must be present to arm the repeat state. The id is
                    // stored as both long and string so callers can use either form.
                    if (innerObj != null && innerObj.has(SLEEP_TIME) && innerObj.has(ID)) {
                        isRepeat = true;
                        Bundle details = new Bundle();
                        details.putLong(SLEEP_TIME, JsonParser.getNotNullableLong(innerObj, SLEEP_TIME));
                        details.putLong(ID, JsonParser.getNotNullableLong(innerObj, ID));
                        details.putString(STRING_ID, JsonParser.getNullableString(innerObj, ID));
                        exception.setDetails(details);
                    }
                    // falls through
                case DEEP:
                    if (innerObj != null && innerObj.has(DEEP_LINK)) {
                        Bundle details = new Bundle();
                        details.putString(DEEP_LINK, JsonParser.getNullableString(innerObj, DEEP_LINK));

                        JSONArray array = innerObj.optJSONArray(BUTTONS);
                        if (array != null) {
                            ArrayList<String> buttons = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                buttons.add(array.getString(i));
                            }
                            details.putStringArrayList(BUTTONS, buttons);
                        }

                        JSONObject object = innerObj.optJSONObject(PARAM_OBJECT);
                        if (object != null) {
                            FormParams formParams = new FormParams(object);
                            // Stored in a static field so screens opened from the deep link can
                            // read it later. It is also pushed to the view model when one is
                            // registered.
                            FORM_PARAMS = formParams;
                            if (deepLinkViewModel != null) {
                                deepLinkViewModel.setFormParams(formParams);
                            }
                        }
                        exception.setDetails(details);
                    }
                    // All fall-through cases end here and reach the session parse and plain throw
                    // below.
                    break;
                case SERVICE_FORM_HAS_BEEN_CHANGED:
                case NEW_SERVICE_FORM_SCREEN:
                    if (innerObj == null)
                        throw new JSONException("wrong structure of response for custom error (code 6,8): there is no service form");
                    Bundle details = new Bundle();
                    details.putParcelable("saved_bundle_data", new FormParams(innerObj));
                    throw exception.setDetails(details);
                case DEPOSIT_FORM_HAS_BEEN_CHANGED:
                    if (innerObj == null)
                        throw new JSONException("wrong structure of response for custom error (code 13): there is no deposit form");
                    details = new Bundle();
                    details.putParcelable("saved_bundle_data", DepositOpenForm.parse(innerObj));
                    throw exception.setDetails(details);
                case COMMISSION_CHANGED:
                case WARNING_CODE:
                    if (innerObj != null) {
                        JSONArray array = innerObj.optJSONArray(WARNINGS);
                        if (array != null && array.length() != 0) {
                            ArrayList<Warning> warnings = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                Warning warning = Warning.parse(array.getJSONObject(i));
                                if (warning != null) {
                                    warnings.add(warning);
                                }
                            }
                            details = new Bundle();
                            details.putParcelableArrayList(WARNINGS, warnings);
                            throw exception.setDetails(details);
                        }
                    }
                    // Reached when the warnings array is absent, empty or innerObj is null, so
                    // codes 5 and 16 always throw.
                    throw new JSONException("wrong structure of response for custom error (code 5): there are no warnings");
                case COURSES_CHANGED:
                    details = new Bundle();
                    // No null check on innerObj here, unlike the other form cases.
                    details.putParcelable("saved_bundle_data", ConversionRates.parse(innerObj));
                    throw exception.setDetails(details);
                case VERIFY_3DS_2_0_CODE:
                    if (innerObj == null)
                        throw new JSONException("wrong structure of response for custom error (code 19): no Confirm3ds20To for 3ds 2.0");
                    details = new Bundle();
                    details.putParcelable("saved_bundle_data", Confirm3ds20To.parse(innerObj));
                    throw exception.setDetails(details);
                case VERIFY_3DS_CODE:
                    if (innerObj != null) {
                        String url = JsonParser.getNullableString(innerObj, "url");
                        if (!TextUtils.isEmpty(url)) {
                            details = new Bundle();
                            details.putString("saved_bundle_data", url);
                            throw exception.setDetails(details);
                        }
                    }
                    throw new JSONException("wrong structure of response for custom error (code 2): no url for 3ds");
            }
            // A failed response may still carry a new session id, so the session is refreshed
            // before the exception is thrown.
            if (innerObj != null && innerObj.has(SESSION_ID_KEY)) {
                Session.parse(innerObj);
            }

            throw exception;
        }
    }

    private static String getMessage(JSONObject obj) {
        return obj == null ? null : JsonParser.getNullableString(obj, "message");
    }

    public static void setDeepLinkViewModel(DeepLinkViewModel deepLinkViewModel) {
        ErrorHandler.deepLinkViewModel = deepLinkViewModel;
    }

    public interface VerifyCodeListener {
        void verifyCode(int resultCode);
    }

    public interface VerifyErrorListener {
        Bundle verifyError(int resultCode, JSONObject obj) throws JSONException;
    }

    /**
     * True for codes whose text comes from getTextError: the server message for -101, or a fixed
     * string for -1 and -100.
     */
    public static boolean textError(int result) {
        return result == -101 || result == -1 || result == -100;
    }
}
