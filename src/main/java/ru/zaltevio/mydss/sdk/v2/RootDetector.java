/*
 * Decides whether the device looks rooted by trying three checks in order and stopping at the
 * first hit: installed root-manager packages, an su binary, then test-keys build tags. The su
 * check prefers the native RootBeerNative scan and falls back to File.exists when the native
 * library is not loaded.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Проверка root: нативная проверка (RootBeerNative) по путям su, плюс пакеты управления root и
 * тестовые ключи сборки.
 */
class RootDetector {

    /**
     * Each entry ends with a slash, so appending su yields a full path such as /system/xbin/su.
     */
    private static final String[] SU_PATHS = {
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/sd/xbin/", "/system/xbin/"};
    private static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.topjohnwu.magisk"};

    private final Context context;
    /**
     * Only switches the native checker's debug messages; it does not affect the result.
     */
    private boolean debug;

    RootDetector(Context context) {
        this.context = context;
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isRooted() {
        return detectRootManagementApps() || checkForSuBinary() || checkTestKeys();
    }

    private boolean detectRootManagementApps() {
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_PACKAGES) {
            try {
                // Throws NameNotFoundException when the package is absent, so reaching the next
                // line means it is installed.
                pm.getPackageInfo(pkg, 0);
                Logger2.logInfo("RootDetector", "Root package found: " + pkg);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private boolean checkForSuBinary() {
        String[] paths = new String[SU_PATHS.length];
        for (int i = 0; i < SU_PATHS.length; i++) {
            paths[i] = SU_PATHS[i] + "su";
        }
        RootBeerNative rootBeerNative = new RootBeerNative();
        if (rootBeerNative.isLoaded()) {
            rootBeerNative.setLogDebugMessages(debug);
            // Any positive count from the native scan counts as root.
            return rootBeerNative.checkForRoot(paths) > 0;
        }
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private boolean checkTestKeys() {
        String tags = android.os.Build.TAGS;
        // Build.TAGS can be null, which is treated as not rooted.
        return tags != null && tags.contains("test-keys");
    }
}
