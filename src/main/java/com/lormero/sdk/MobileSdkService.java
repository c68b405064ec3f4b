/*
 * Android service that runs a daemon worker thread. The worker builds a JSON snapshot of device,
 * build, display, network and session data, posts it to the target URL from x0, then waits for the
 * keep-alive period or a send request and repeats. Field formats, enabled capabilities, the key
 * and the listener are read from x0 on every pass. Session data comes from the l object handed in
 * through setAttributes, and cookies set by the server are stored and sent back with each request.
 * k() must be called to start the loop, and onDestroy stops it.
 */
package com.lormero.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Служба SDK: собирает данные устройства по включённым возможностям вместе с атрибутами
 * сессии и отправляет их (JSON, POST) на адрес приёма; повторяет отправку раз в период
 * поддержания сессии. Куки ответа сохраняются.
 */
public class MobileSdkService extends Service {

    private static final String TAG = "MobileSdkService";

    /** Связь со службой. */
    public class c extends Binder {
        public MobileSdkService a() {
            return MobileSdkService.this;
        }
    }

    private final IBinder binder = new c();
    /**
     * Cookies from Set-Cookie responses, mapped name to value. The map is guarded by its own
     * monitor because the worker writes it while e() may copy it from another thread.
     */
    private final Map<String, String> cookies = new HashMap<String, String>();
    /**
     * Volatile because it is written on the caller's thread and read by the worker in collect().
     */
    private volatile l attributes;
    private Thread worker;
    private volatile boolean running;
    /**
     * Monitor the worker waits on. sendRequested is guarded by it, so a request that arrives while
     * a send is in progress is not lost.
     */
    private final Object wake = new Object();
    private boolean sendRequested;

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onDestroy() {
        // Clearing running before notifying means a worker blocked in wait wakes, sees running
        // false and leaves the loop. A send already in progress still finishes first.
        running = false;
        synchronized (wake) {
            wake.notifyAll();
        }
        super.onDestroy();
    }

    void setAttributes(l attrs) {
        attributes = attrs;
    }

    /** Выключить возможность. */
    void a(MobileSdk.Capability capability) {
        // Only logs at verbose level. collect() checks x0 on each pass, so a capability switched
        // off in x0 is left out of the next payload.
        v.d(TAG, "capability off: " + capability);
    }

    /** Включить возможность: данные уходят со следующей отправкой. */
    void b(MobileSdk.Capability capability) {
        // Wakes the worker so the newly enabled data goes out without waiting for the keep-alive
        // period.
        sendNow();
    }

    /** Куки, полученные от сервера. */
    Map<String, String> e() {
        // Returns a copy taken under the lock, so callers can iterate it while the worker keeps
        // updating the map.
        synchronized (cookies) {
            return new HashMap<String, String>(cookies);
        }
    }

    /** Запустить сбор и отправку. */
    synchronized void k() {
        // Only the first call starts a thread. worker is never cleared, so later calls return
        // here, also after onDestroy.
        if (worker != null)
            return;
        running = true;
        worker = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, "MobileSdk");
        // Daemon, so this thread alone does not keep the process's JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    void sendNow() {
        synchronized (wake) {
            sendRequested = true;
            wake.notifyAll();
        }
    }

    private void loop() {
        // The first payload is sent at once, before any wait. Every pass sends a full snapshot,
        // even if nothing changed.
        while (running) {
            try {
                send(collect());
            } catch (Exception e) {
                v.b(TAG, "send failed: " + e);
            }
            synchronized (wake) {
                // A request made during the send skips the wait. The wait is floored at 1000 ms,
                // which also keeps wait(0) from blocking forever: a keep-alive of 60000 waits up
                // to 60 s, and a keep-alive of 0 or below waits 1 s.
                if (!sendRequested) {
                    try {
                        wake.wait(Math.max(1000, x0.keepAlive()));
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker for good.
                        return;
                    }
                }
                // Cleared after every wake-up, so several requests made during one send collapse
                // into a single extra pass.
                sendRequested = false;
            }
        }
    }

    private static String sha256(String value) {
        try {
            // Gives lower-case hex of the SHA-256 of the UTF-8 bytes, always 64 characters, or
            // null if the digest cannot be created.
            byte[] h = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String value) {
        try {
            // RSA with PKCS#1 v1.5 padding accepts at most the key size in bytes minus 11, e.g.
            // 245 bytes for a 2048-bit key. Longer text, or any other failure, gives null. The
            // output is single-line Base64.
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, x0.publicKey());
            return android.util.Base64.encodeToString(c.doFinal(value.getBytes(StandardCharsets.UTF_8)),
                android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Поле в заданном для него формате (открыто, хэш, шифр); отключённое поле не передаётся. */
    private static void put(JSONObject out, String name, Object value) throws JSONException {
        // Null values are skipped. format is a bit set in which the clear-text, hashed and
        // encrypted bits each add one key: clear text plus hashed gives both name and nameHash.
        // The encrypted bit also needs a key in x0.
        if (value == null)
            return;
        int format = x0.format(name);
        if (format == MobileSdk.FORMAT_DISABLED)
            return;
        // Hash and cipher work on the string form, so true becomes "true" and 1080 becomes "1080".
        // Clear text keeps the original JSON type.
        String text = String.valueOf(value);
        if ((format & MobileSdk.FORMAT_CLEAR_TEXT) != 0)
            out.put(name, value);
        if ((format & MobileSdk.FORMAT_HASHED) != 0)
            out.put(name + "Hash", sha256(text));
        if ((format & MobileSdk.FORMAT_ENCRYPTED) != 0 && x0.publicKey() != null)
            out.put(name + "Enc", encrypt(text));
    }

    JSONObject collect() throws JSONException {
        Context ctx = getApplicationContext();
        JSONObject d = new JSONObject();
        // CustomerId and InstallId bypass put, so field formats never apply to them. InstallId is
        // null until f0.a has run.
        d.put("CustomerId", x0.k());
        d.put("InstallId", f0.b());
        put(d, MobileSdk.PARAM_ANDROID_ID, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(d, MobileSdk.PARAM_ANDROID_SDK_INT, Build.VERSION.SDK_INT);
        put(d, MobileSdk.PARAM_ANDROID_RELEASE, Build.VERSION.RELEASE);
        put(d, MobileSdk.PARAM_PHONE_BOARD, Build.BOARD);
        put(d, MobileSdk.PARAM_PHONE_BOOTLOADER, Build.BOOTLOADER);
        put(d, MobileSdk.PARAM_PHONE_BRAND, Build.BRAND);
        put(d, MobileSdk.PARAM_PHONE_DEVICE, Build.DEVICE);
        put(d, MobileSdk.PARAM_PHONE_DISPLAY, Build.DISPLAY);
        put(d, MobileSdk.PARAM_PHONE_FINGERPRINT, Build.FINGERPRINT);
        put(d, MobileSdk.PARAM_PHONE_HARDWARE, Build.HARDWARE);
        put(d, MobileSdk.PARAM_PHONE_HOST, Build.HOST);
        put(d, MobileSdk.PARAM_PHONE_ID, Build.ID);
        // Manufacturer and model go out as one field, joined by a space.
        put(d, MobileSdk.PARAM_PHONE_MANUFACTURER_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
        put(d, MobileSdk.PARAM_PHONE_PRODUCT, Build.PRODUCT);
        put(d, MobileSdk.PARAM_DEBUGGER_CONNECTED, Debug.isDebuggerConnected());
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        put(d, MobileSdk.PARAM_DISPLAY_WIDTH, dm.widthPixels);
        put(d, MobileSdk.PARAM_DISPLAY_HEIGHT, dm.heightPixels);
        put(d, MobileSdk.PARAM_DISPLAY_DENSITY, dm.density);
        put(d, MobileSdk.PARAM_DISPLAY_DENSITY_DPI, dm.densityDpi);
        // A failed package lookup only drops the app version field.
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            put(d, MobileSdk.PARAM_APP_VERSION, pi.versionName);
        } catch (Exception ignored) {
        }
        // Each optional group is collected only while its capability is enabled in x0. Missing
        // permissions are handled inside the helpers.
        if (x0.isEnabled(MobileSdk.Capability.CellsCollectionCapability))
            cells(ctx, d);
        if (x0.isEnabled(MobileSdk.Capability.AccessPointsCollectionCapability))
            wifi(ctx, d);
        if (x0.isEnabled(MobileSdk.Capability.LocationCapability))
            location(ctx, d);
        // take() empties h's buffer, so each activity event goes into one payload only.
        if (x0.isEnabled(MobileSdk.Capability.ActivityCollectionCapability) && x0.b() != null)
            d.put("ActivityEvents", new JSONArray(x0.b().take()));
        // Read once into a local, so the whole block uses the same object even if setAttributes
        // runs meanwhile.
        l attrs = attributes;
        if (attrs != null) {
            d.put("Login", attrs.login());
            d.put("SessionId", attrs.sessionId());
            JSONObject custom = new JSONObject();
            // Only each attribute's value is sent; its type stays in l.
            for (Map.Entry<String, l.Attr> e : attrs.attributes().entrySet())
                custom.put(e.getKey(), e.getValue().value);
            d.put(MobileSdk.PARAM_CUSTOM_ATTR, custom);
            // takeEvents removes the events from l, so each custom event is sent once.
            List<String> events = attrs.takeEvents();
            d.put(MobileSdk.PARAM_CUSTOM_EVENTS, new JSONArray(events));
        }
        // Collection time in epoch milliseconds.
        d.put("Time", System.currentTimeMillis());
        return d;
    }

    private static void cells(Context ctx, JSONObject d) throws JSONException {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return;
        // A SecurityException from any getter skips the rest of the group. Fields already put stay
        // in the payload.
        try {
            put(d, MobileSdk.PARAM_NETWORK_OPERATOR_NAME, tm.getNetworkOperatorName());
            put(d, MobileSdk.PARAM_NETWORK_OPERATOR_ID, tm.getNetworkOperator());
            put(d, MobileSdk.PARAM_NETWORK_COUNTRY, tm.getNetworkCountryIso());
            put(d, MobileSdk.PARAM_SIM_OPERATOR_NAME, tm.getSimOperatorName());
            put(d, MobileSdk.PARAM_SIM_OPERATOR_ID, tm.getSimOperator());
            put(d, MobileSdk.PARAM_SIM_COUNTRY, tm.getSimCountryIso());
            put(d, MobileSdk.PARAM_SIM_STATE, tm.getSimState());
            put(d, MobileSdk.PARAM_PHONE_TYPE, tm.getPhoneType());
            put(d, MobileSdk.PARAM_IN_ROAMING, tm.isNetworkRoaming());
            put(d, MobileSdk.PARAM_HAS_ICC_CARD, tm.hasIccCard());
        } catch (SecurityException e) {
            v.b(TAG, "no telephony permission");
        }
    }

    private static void wifi(Context ctx, JSONObject d) throws JSONException {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
            return;
        try {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                put(d, MobileSdk.PARAM_WIFI_SSID, info.getSSID());
                put(d, MobileSdk.PARAM_WIFI_BSSID, info.getBSSID());
                put(d, MobileSdk.PARAM_WIFI_MAC_ADDRESS, info.getMacAddress());
            }
        } catch (SecurityException e) {
            v.b(TAG, "no wifi permission");
        }
    }

    private static void location(Context ctx, JSONObject d) throws JSONException {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return;
        try {
            // Only enabled providers are asked. The first one with a last known fix wins, and it
            // becomes the only Location object in the payload.
            for (String provider : lm.getProviders(true)) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null) {
                    JSONObject o = new JSONObject();
                    o.put("Latitude", loc.getLatitude());
                    o.put("Longitude", loc.getLongitude());
                    o.put("Accuracy", loc.getAccuracy());
                    o.put("Provider", provider);
                    d.put("Location", o);
                    return;
                }
            }
        } catch (SecurityException e) {
            v.b(TAG, "no location permission");
        }
    }

    private void send(JSONObject data) throws IOException {
        // With no target URL set, the pass sends nothing.
        URL url = x0.target();
        if (url == null)
            return;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connect and read each get their own 15 s limit.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            synchronized (cookies) {
                // Joins the stored cookies as name=value pairs separated by "; ". For example, a=1
                // and b=2 give "a=1; b=2", in HashMap iteration order.
                if (!cookies.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : cookies.entrySet())
                        sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
                    conn.setRequestProperty("Cookie", sb.toString());
                }
            }
            byte[] body = data.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            List<String> setCookies = null;
            // Header names are compared ignoring case, and the last matching entry wins. The
            // status line's null key never matches.
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
                if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
                    setCookies = h.getValue();
            if (setCookies != null)
                synchronized (cookies) {
                    for (String c : setCookies) {
                        // Keeps only the first name=value part: "sid=abc; Path=/" stores sid as
                        // abc. Entries with no name before '=' are skipped, and a repeated name
                        // replaces the old value.
                        String pair = c.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        if (eq > 0)
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            // Error responses are read from the error stream, which may be null. The body is read
            // either way so its size can be logged and a SessionId parsed.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String answer = in == null ? "" : read(in);
            v.d(TAG, "sent " + body.length + " bytes, answer " + code);
            // A SessionId in a successful JSON answer goes to the listener. A body that is not
            // JSON, or has no SessionId, is ignored.
            if (code < 400 && x0.sessionListener() != null && answer.length() > 0) {
                try {
                    String sid = new JSONObject(answer).optString("SessionId", null);
                    if (sid != null)
                        x0.sessionListener().onSessionReceived(sid);
                } catch (JSONException ignored) {
                }
            }
        } finally {
            // Runs on every path, including write or read failures.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // in.read returns -1 at end of stream, which ends the loop. The stream is closed once it
        // has been fully read.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
