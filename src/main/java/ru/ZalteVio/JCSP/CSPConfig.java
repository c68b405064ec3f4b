package ru.ZalteVio.JCSP;

import android.app.Activity;
import android.content.Context;

import java.io.File;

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
    /** Не найдена нативная библиотека CSP. */
    public static final int CSP_INIT_NATIVE = 2;

    public static final CSPConfig INSTANCE = new CSPConfig();

    private volatile Context applicationContext;
    private volatile Context activityContext;

    private CSPConfig() {
    }

    /** Инициализация CSP; возвращает CSP_INIT_OK или код ошибки. */
    public static synchronized int init(Context context) {
        if (context == null)
            return CSP_INIT_CONTEXT;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        INSTANCE.applicationContext = app;
        new AndroidPrefStore(app);
        File store = new File(app.getFilesDir(), "keys" + File.separator + "HDIMAGE");
        store.mkdirs();
        CAPI.setStorePath(store.getPath());
        if (INSTANCE.getNativeDir() == null && app.getApplicationInfo() != null)
            CSPInternalConfig.INSTANCE.setCspNativeLibraryPath(app.getApplicationInfo().nativeLibraryDir);
        if (!CSPInternalConfig.INSTANCE.hasNativeLibrary())
            return CSP_INIT_NATIVE;
        try {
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
    public static void registerActivityContext(Context activity) {
        INSTANCE.activityContext = activity;
    }

    public Context getCurrentActivityContext() {
        return activityContext != null ? activityContext : applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
