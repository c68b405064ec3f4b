/*
 * Sets up the CSP for an Android app. init runs these steps in a fixed order: remember the
 * application context, install the preference store, create the HDIMAGE key directory and pass it
 * to CAPI, check any installed serial, find the native library directory, and start the JNI
 * bridge. It returns the first failing step as an integer code, so a caller learns only the
 * earliest failure. Dialog windows come from the context given to registerActivityContext, or from
 * the application context if none was registered.
 */
package ru.ZalteVio.JCSP;

import android.content.Context;

import java.io.File;

import ru.ZalteVio.JCP.pref.JCPPref;
import ru.ZalteVio.JCP.tools.pref_store.AndroidPrefStore;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;
import ru.ZalteVio.JCSP.support.CSPJniBio;

/**
 * Настройка CSP в приложении: хранилище контейнеров (HDIMAGE) в каталоге приложения,
 * настройки провайдеров, мост JNI, окно для диалогов CSP.
 */
public final class CSPConfig {

    /** Успешная инициализация. */
    public static final int CSP_INIT_OK = 0;
    /** Контекст не задан. */
    public static final int CSP_INIT_CONTEXT = 1;
    /** Не создано хранилище CSP. */
    public static final int CSP_INIT_STORE = 2;
    /** Установленная лицензия (серийный номер) повреждена. */
    public static final int CSP_INIT_SERIAL = 5;
    /** Нативная библиотека CSP не найдена или не загружена. */
    public static final int CSP_INIT_NATIVE = 7;

    /**
     * Singleton; the static methods store their contexts on this one instance.
     */
    public static final CSPConfig INSTANCE = new CSPConfig();

    private volatile Context applicationContext;
    /**
     * volatile because it can be set from the UI thread and read from CSP worker threads.
     */
    private volatile Context activityContext;

    private CSPConfig() {
    }

    /** Инициализация CSP; возвращает CSP_INIT_OK или код ошибки. */
    public static synchronized int init(Context context) {
        if (context == null)
            return CSP_INIT_CONTEXT;
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        INSTANCE.applicationContext = app;
        // The constructor registers itself as the default store; the result is dropped because
        // only that side effect matters.
        new AndroidPrefStore(app);
        // The key store lives under the app's private files directory at keys/HDIMAGE; an existing
        // directory is reused.
        File store = new File(app.getFilesDir(), "keys" + File.separator + "HDIMAGE");
        if (!store.isDirectory() && !store.mkdirs())
            return CSP_INIT_STORE;
        CAPI.setStorePath(store.getPath());
        // The license is checked only when a serial has been saved, so a first run with no serial
        // can still succeed.
        if (new JCPPref(JCSPLicense.class).get(JCSPLicense.SERIAL_PREF, null) != null) {
            try {
                new JCSPLicense().check();
            } catch (JCSPLicense.LicenseException e) {
                return CSP_INIT_SERIAL;
            }
        }
        // The app's nativeLibraryDir is used only when neither the system property nor an earlier
        // setting gives a directory.
        if (INSTANCE.getNativeDir() == null && app.getApplicationInfo() != null)
            CSPInternalConfig.INSTANCE.setCspNativeLibraryPath(app.getApplicationInfo().nativeLibraryDir);
        // If the chosen directory lacks libcspjni.so, the first java.library.path entry that
        // contains it is used instead.
        if (!CSPInternalConfig.INSTANCE.hasNativeLibrary() && CSPInternalConfig.findInLibraryPath() != null)
            CSPInternalConfig.INSTANCE.setCspNativeLibraryPath(CSPInternalConfig.findInLibraryPath());
        if (!CSPInternalConfig.INSTANCE.hasNativeLibrary())
            return CSP_INIT_NATIVE;
        try {
            // Loading the JNI bridge can still fail after the file check; UnsatisfiedLinkError is
            // reported with the same native code.
            CSPJniBio.initFromClient();
        } catch (UnsatisfiedLinkError e) {
            return CSP_INIT_NATIVE;
        }
        return CSP_INIT_OK;
    }

    private String getNativeDir() {
        return CSPInternalConfig.INSTANCE.getCspNativeLibraryPath();
    }

    /** Окно, поверх которого CSP показывает диалоги (PIN, сообщения, биодатчик). */
    public static void registerActivityContext(Context context) {
        INSTANCE.activityContext = context;
    }

    public Context getCurrentActivityContext() {
        // Before any registration, dialogs fall back to the application context.
        return activityContext != null ? activityContext : applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
