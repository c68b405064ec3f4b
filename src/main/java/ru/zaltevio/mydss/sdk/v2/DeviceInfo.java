/*
 * Gathers device and app details from Android build constants, the context's resources and package
 * manager, the default time zone and /proc/cpuinfo, and freezes them into the immutable Device and
 * App holders. Each new DeviceInfo registers itself as the static instance, so getInstance returns
 * whichever object was built or set last. Calling init collects the data once and stores both
 * holders; getDevice and getApp return null until init has run. Every string getter passes its
 * value through trimToEmpty, so callers get an empty string instead of null.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Собирает и предоставляет информацию об устройстве.
 */
class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /**
     * Replaced by each constructor call and by setInstance; only the latest object is kept.
     */
    private static DeviceInfo instance;

    private final Context context;
    private App app;
    private Device device;

    public DeviceInfo(Context context) {
        DeviceInfo.instance = this;
        this.context = context;
    }

    protected static void setInstance(DeviceInfo instance) {
        DeviceInfo.instance = instance;
    }

    protected static DeviceInfo getInstance() {
        return DeviceInfo.instance;
    }

    protected void init() {
        // Both holder constructors call back into this object's private getters, so the context
        // must already be stored, as the constructor ensures.
        device = new Device(this);
        app = new App(this);
    }

    private String getManufacturer() {
        return trimToEmpty(Build.MANUFACTURER);
    }

    private String getModel() {
        return trimToEmpty(Build.MODEL);
    }

    protected String getOsVersion() {
        return trimToEmpty(Build.VERSION.RELEASE);
    }

    protected String getLanguage() {
        // Stays null when there is no context, so the method returns an empty string instead of
        // throwing.
        String data = null;
        if (context != null) {
            data = context.getResources().getConfiguration().locale.getLanguage();
        }
        return trimToEmpty(data);
    }

    private static String trimToEmpty(final String data) {
        return (data == null) ? "" : data.trim();
    }

    private String getPackageName() {
        return trimToEmpty(context.getPackageName());
    }

    protected String getAppVersion() {
        String data = null;
        try {
            // Flag 0 asks for no extra package data. Any exception, such as a missing package,
            // falls back to version "1".
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            data = pInfo.versionName;
        } catch (Exception e) {
            data = "1";
        }
        return trimToEmpty(data);
    }

    private String getLocale() {
        String data = null;
        if (context != null) {
            final Locale locale = context.getResources().getConfiguration().locale;
            // Joins language and country with an underscore, for example "ru" and "RU" give
            // "ru_RU"; an empty country gives "ru_".
            data = String.format("%1$s_%2$s", locale.getLanguage(), locale.getCountry());
        }
        return trimToEmpty(data);
    }

    protected long getTimeZoneOffset() {
        // Raw offset in milliseconds, ignoring daylight saving; UTC+3 gives 10800000.
        return TimeZone.getDefault().getRawOffset();
    }

    private HashMap<String, String> readCpuInfo() {
        HashMap<String, String> output = new HashMap<>();
        try {
            FileReader fstream = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String line;

            while ((line = in.readLine()) != null) {
                // A line like "processor\t: 0" splits on the colon and the whitespace after it
                // into "processor" and "0". Lines with nothing after the colon yield a single part
                // and are skipped.
                final String[] parts = line.split(":\\s+");
                if (parts.length > 1) {
                    // Repeated keys, such as one block per core, overwrite earlier ones, so the
                    // last value wins. Text after a second ": " in a value is dropped.
                    output.put(parts[0].trim(), parts[1]);
                }
            }
            in.close();
        } catch (IOException e) {
            Logger2.logErrorWithThrowable(TAG, "Caught exception getting CPU info", e);
        }
        return output;
    }

    protected Device getDevice() {
        return device;
    }

    protected App getApp() {
        return app;
    }

    protected NetworkRequest.RegInfoRequest newRequest(final String requestId, final String jsonData,
                                                       final String serversToken, final String token, final String type) {
        // Passes this object along so the request can reach the collected device and app data.
        return NetworkRequest.RegInfoRequest.create(requestId, jsonData, serversToken, token, type, this);
    }

    /**
     * Параметры устройства.
     */
    protected static class Device {
        private final String manufacturer;
        private final String model;
        private final String osVersion;
        private final long timeZoneUTCOffset;
        private final String fullLocale;

        /**
         * Values are read once here, so later locale or time zone changes are not reflected in
         * this snapshot.
         */
        private Device(final DeviceInfo deviceInfo) {
            manufacturer = deviceInfo.getManufacturer();
            model = deviceInfo.getModel();
            osVersion = deviceInfo.getOsVersion();
            timeZoneUTCOffset = deviceInfo.getTimeZoneOffset();
            fullLocale = deviceInfo.getLocale();

            HashMap<String, String> data = deviceInfo.readCpuInfo();
            final StringBuilder cpuInfo = new StringBuilder();
            int count = 0;
            for (final String key: data.keySet()) {
                cpuInfo.append(key);
                cpuInfo.append("=");
                cpuInfo.append(data.get(key));
                if (++count < data.size()) {
                    cpuInfo.append(";");
                }
            }
        }

        protected String getManufacturer() {
            return manufacturer;
        }

        protected String getModel() {
            return model;
        }

        protected String getOsVersion() {
            return osVersion;
        }

        protected long getTimeZoneUTCOffset() {
            return timeZoneUTCOffset;
        }

        protected String getFullLocale() {
            return fullLocale;
        }

    }

    protected static class App {
        private final String appVersionName;
        private final String packageName;

        /**
         * The version comes from the package manager, or is "1" if that lookup fails.
         */
        private App(final DeviceInfo deviceInfo) {
            appVersionName = deviceInfo.getAppVersion();
            packageName = deviceInfo.getPackageName();
        }

        protected String getAppVersionName() {
            return appVersionName;
        }

        protected String getPackageName() {
            return packageName;
        }
    }
}
