/*
 * Static settings shared across the SDK: customer id, target URL, RSA key, per-field formats,
 * enabled capabilities, keep-alive period, listeners and context. Setters run during setup and
 * getters run on the service's worker at each pass, so a change takes effect with the next
 * payload. Scalars are volatile, and the two collections are guarded by their own monitors.
 */
package com.lormero.sdk;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Настройки SDK: клиент, адреса, форматы полей, включённые возможности.
 */
final class x0 {

    private static volatile Context context;
    private static volatile String customerId;
    private static volatile URL targetUrl;
    private static volatile String logUrl;
    private static volatile URL globalIdUrl;
    /**
     * Period in milliseconds between sends. The service waits at least 1000 ms whatever this
     * holds.
     */
    private static volatile long keepAliveMillis = 60000;
    private static volatile int maxPackagesPerCert = 0;
    private static volatile HashSet<String> pinnedKeys;
    private static volatile PublicKey publicKey;
    private static volatile SessionListener sessionListener;
    private static volatile WebView appWebView;
    private static volatile h lifecycleHandler;
    private static final Map<String, Integer> FORMATS = new HashMap<String, Integer>();
    private static final Set<MobileSdk.Capability> CAPABILITIES = EnumSet.noneOf(MobileSdk.Capability.class);

    private x0() {
    }

    /** Подробный журнал. */
    static void a() {
        v.e();
    }

    static void b(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not retained.
        context = ctx.getApplicationContext();
    }

    static Context context() {
        return context;
    }

    static void a(String field, int format) {
        synchronized (FORMATS) {
            FORMATS.put(field, format);
        }
    }

    /** Формат поля (по умолчанию открытый текст). */
    static int format(String field) {
        synchronized (FORMATS) {
            Integer f = FORMATS.get(field);
            // Fields never set report clear text, so every field is sent as is until a format is
            // given.
            return f == null ? MobileSdk.FORMAT_CLEAR_TEXT : f;
        }
    }

    static void a(HashSet<String> keys) {
        // Stores a copy, so later changes to the caller's set have no effect; null clears it.
        pinnedKeys = keys == null ? null : new HashSet<String>(keys);
    }

    static Set<String> pinnedKeys() {
        return pinnedKeys;
    }

    static void a(MobileSdk.Capability capability) {
        // EnumSet is not thread-safe, so every access holds its monitor.
        synchronized (CAPABILITIES) {
            CAPABILITIES.remove(capability);
        }
    }

    static void b(MobileSdk.Capability capability) {
        synchronized (CAPABILITIES) {
            CAPABILITIES.add(capability);
        }
    }

    static boolean isEnabled(MobileSdk.Capability capability) {
        synchronized (CAPABILITIES) {
            return CAPABILITIES.contains(capability);
        }
    }

    static void a(SessionListener listener) {
        sessionListener = listener;
    }

    static SessionListener sessionListener() {
        return sessionListener;
    }

    static void a(URL url) {
        globalIdUrl = url;
    }

    static void a(WebView webView) {
        appWebView = webView;
    }

    static void a(h handler) {
        lifecycleHandler = handler;
    }

    static h b() {
        return lifecycleHandler;
    }

    static void a(int limit) {
        maxPackagesPerCert = limit;
    }

    static void a(long timeoutMillis) {
        keepAliveMillis = timeoutMillis;
    }

    static long keepAlive() {
        return keepAliveMillis;
    }

    static void b(String customer) {
        customerId = customer;
    }

    static String k() {
        return customerId;
    }

    static void c(String url) {
        logUrl = url;
    }

    /** Открытый ключ RSA (X.509, Base64) для шифрования полей. */
    static void d(String pubKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Null clears the key, so the encrypted format stops adding Enc fields.
        if (pubKey == null) {
            publicKey = null;
            return;
        }
        // Removes PEM armor lines such as -----BEGIN PUBLIC KEY----- and all whitespace, then
        // decodes the Base64 body as an X.509 key. Bad input throws before the assignment, so the
        // previous key stays.
        byte[] der = Base64.decode(pubKey.replaceAll("-----[^-]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    static PublicKey publicKey() {
        return publicKey;
    }

    /** Адрес приёма данных. */
    static void f(String target) throws b0, MalformedURLException {
        // Null throws b0, and a malformed URL throws MalformedURLException. In both cases the
        // earlier target stays.
        if (target == null)
            throw new b0("Target URL is not specified");
        targetUrl = new URL(target);
    }

    static URL target() {
        return targetUrl;
    }
}
