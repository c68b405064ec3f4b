/*
 * Static helpers shared across the SDK package. They read strings, booleans and numbers out of
 * org.json objects while tolerating nulls, and do small string and number conversions. They also
 * build GET query strings, switch HttpsURLConnection to TLS 1.2 for the whole process, check
 * connectivity, and pass errors and results on to SDK callbacks. The class keeps no state of its
 * own; only forceTls12 changes global state, and that affects every HttpsURLConnection opened
 * after it. Every forwarder checks its callback for null before calling it.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSApproveRequestNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;

/**
 * Общие помощники SDK: чтение JSON, строки, сеть и доставка результатов в колбэки.
 * Колбэк null пропускается.
 */
class Utilities {

    /**
     * Шаблон QR-кода Kinit, который тестовый режим сканера отдаёт как отсканированный текст.
     */
    static final String KINIT_TEMPLATE = "{\"type\":\"Kinit\",\"data\":{\"kid\":\"\",\"uid\":\"\",\"service_url\":\"\",\"key_content\":\"\",\"activation_required\":false}}";

    //region JSON
    static String getStringOrNull(JSONObject json, String key) {
        // Missing keys and JSON null both give null; without the isNull test a JSON null could
        // come back as the text "null". Non-string values come back in text form, so {"n":5} gives
        // "5".
        if (json == null || key == null || !json.has(key) || json.isNull(key)) return null;
        return json.optString(key, null);
    }

    static boolean getBoolOrFalse(JSONObject json, String key) {
        // Absent keys, nulls and values that are not booleans give false; optBoolean also accepts
        // the strings "true" and "false".
        return json != null && key != null && json.optBoolean(key, false);
    }

    static int getIntOrZero(JSONObject json, String key) {
        // optInt coerces numbers and numeric strings, so 3.9 gives 3 and "12" gives 12; anything
        // else gives 0, which callers cannot tell apart from a real zero.
        return json == null || key == null ? 0 : json.optInt(key, 0);
    }

    static long getLongOrZero(JSONObject json, String key) {
        // Same coercion as getIntOrZero, widened to long.
        return json == null || key == null ? 0 : json.optLong(key, 0);
    }

    /**
     * Разбирает текст как объект JSON и спускается по ключам path (каждый — вложенный объект).
     */
    static JSONObject getNestedJson(String text, String... path) throws Exception {
        // Invalid text throws here; an empty path returns this root object unchanged.
        JSONObject json = new JSONObject(text);
        for (String key : path) {
            // getJSONObject throws if the key is missing or holds a non-object, so for
            // {"a":{"b":{}}} the path ("a","b") gives {} while ("a","c") throws.
            json = json.getJSONObject(key);
        }
        return json;
    }
    //endregion

    //region strings and numbers
    static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Число со знаком из текста; 0, если текста нет или он не число.
     */
    static int parseSignedInt(String s) {
        if (isNullOrEmpty(s)) return 0;
        try {
            // Surrounding spaces are trimmed and a sign is allowed, so " -42 " gives -42;
            // out-of-range text such as "2147483648" also lands in the catch and gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String toUtf8(String s) {
        // Encodes to UTF-8 bytes and decodes them back; ordinary text comes out equal to the
        // input, while unpaired surrogates are replaced during encoding.
        return s == null ? null : new String(s.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"));
    }

    static long toSeconds(long millis) {
        // Integer division drops the remainder toward zero: 1999 ms gives 1, and -1500 ms gives
        // -1.
        return millis / 1000L;
    }

    /**
     * Политики 0 и 1 — цифровой ПИН, 2 и 3 — пароль с буквами.
     */
    static boolean isLessThanTwo(int value) {
        return value < 2;
    }

    static String getPasswordErrorMessage(int policy, Context context) {
        // Any policy other than 2 and 3, including 0 and 1, gets the six-digit PIN text.
        switch (policy) {
            case 2:
                return "Пароль не короче 8 символов, с заглавными и строчными латинскими буквами";
            case 3:
                return "Пароль не короче 8 символов, с заглавными и строчными латинскими буквами и цифрой";
            default:
                return "Пароль из 6 цифр";
        }
    }
    //endregion

    //region network
    /**
     * Строка запроса GET из параметров extras ("?a=1&b=2"); пустая строка без параметров.
     * Значения null пропускаются; encode — кодировать ли значения для URL.
     */
    static String buildQuery(Bundle extras, boolean encode) {
        if (extras == null || extras.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Parameters appear in the Bundle's own key order, which is not guaranteed; keys are
        // appended as they are, and only values are encoded.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Null values are skipped before any separator is written, so a Bundle whose values
            // are all null still yields an empty string.
            if (value == null) continue;
            String v = String.valueOf(value);
            if (encode) {
                try {
                    // URLEncoder writes spaces as '+', so "x y" becomes "x+y"; UTF-8 is always
                    // available, and if the exception were thrown the raw value would be kept.
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            // The first pair appended gets "?" and every later one "&": {a=1, b=2} gives
            // "?a=1&b=2".
            sb.append(sb.length() == 0 ? "?" : "&").append(key).append('=').append(v);
        }
        return sb.toString();
    }

    static void forceTls12() {
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the default key managers, trust managers and random source.
            context.init(null, null, null);
            // Sets the process-wide default, so every HttpsURLConnection created afterwards uses
            // this factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(context));
        } catch (Exception e) {
            // On failure the previous default factory stays in place and only a log line remains.
            Logger2.logErrorWithThrowable("Utilities", "Cannot force TLS 1.2", e);
        }
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the currently active network counts; with no connectivity service or no active
        // network the result is false.
        return info != null && info.isConnected();
    }

    static void logBundleParams(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            // Every value is logged in its string form, null ones included.
            Logger2.logInfo("Network", "param " + key + " = " + extras.get(key));
        }
    }
    //endregion

    static void hideKeyboard(Activity activity) {
        // The keyboard is closed through the focused view's window token; with nothing focused
        // there is no token and the call does nothing.
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //region callbacks
    static void dispatchError(DSSUserCallback callback, DSSError error) {
        if (callback != null) callback.error(error);
    }

    static void dispatchError(DSSPolicyNetworkCallback callback, DSSError error) {
        if (callback != null) callback.error(new DSSNetworkError(DSSNetworkError.DSS_IS_ERROR_GENERAL));
    }

    static void reportError(DSSUserCallback callback, int code) {
        // Wraps the code in a DSSError and reuses dispatchError's null check.
        dispatchError(callback, new DSSError(code));
    }

    static void reportError(DSSDeviceApprovalCallback callback, int code) {
        if (callback != null) callback.error(new DSSError(code));
    }

    static void reportNetworkError(DSSUserCallback callback, DSSNetworkError error) {
        if (callback != null) callback.error(error);
    }

    static void reportNetworkError(DSSDeviceApprovalCallback callback, DSSNetworkError error) {
        if (callback != null) callback.error(error);
    }

    /**
     * У этого колбэка нет ошибки сети: сообщается отказ без запроса.
     */
    static void reportNetworkError(DSSApproveRequestNetworkCallback callback, DSSNetworkError error) {
        if (callback != null) callback.error(null);
    }

    static void notifyUserSuccess(DSSUserCallback callback, DSSUser user) {
        if (callback != null) callback.success(user);
    }

    static void notifyApprovalSuccess(DSSDeviceApprovalCallback callback, DSSDevicesManager.Action action) {
        if (callback != null) callback.success(action);
    }
    //endregion
}
