/*
 * Key-value store on Android SharedPreferences, file PREFS_NAME, private mode. Creating an
 * instance also makes it the process-wide default returned by getDefault. Writes use apply, so
 * they are committed to disk asynchronously.
 */
package ru.ZalteVio.JCP.tools.pref_store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранилище настроек провайдеров на Android (SharedPreferences приложения). Созданное
 * хранилище становится хранилищем по умолчанию для JCPPref.
 */
public class AndroidPrefStore {

    public static final String PREFS_NAME = "ru.ZalteVio.JCP.prefs";

    /**
     * The most recently constructed store wins; volatile makes the new default visible to other
     * threads.
     */
    private static volatile AndroidPrefStore defaultStore;

    private final SharedPreferences prefs;

    public AndroidPrefStore(Context context) {
        // The application context is used so that the store does not keep a short-lived Activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        defaultStore = this;
    }

    public static AndroidPrefStore getDefault() {
        return defaultStore;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // A null value removes the key, so a later getString returns the caller's default.
        if (value == null)
            prefs.edit().remove(key).apply();
        else
            prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
