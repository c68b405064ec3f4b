/*
 * Holds a resource bundle that load fills for the default locale. getString returns the supplied
 * default until a load has succeeded, and whenever a key is missing.
 */
package ru.ZalteVio.JCP.pref;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Ресурсы (сообщения) провайдера.
 */
public final class JCPRes {

    private static final String BUNDLE = "ru.ZalteVio.JCP.pref.resources.res";
    /**
     * Volatile so that a bundle set by load in one thread is seen by getString in others; null
     * means not loaded or not found.
     */
    private static volatile ResourceBundle bundle;

    private JCPRes() {
    }

    /** Загрузить ресурсы провайдера для текущей локали (если они есть). */
    public static void load() {
        try {
            bundle = ResourceBundle.getBundle(BUNDLE, Locale.getDefault());
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public static String getString(String key, String def) {
        // Read once into a local, so a concurrent load cannot switch bundles mid-call.
        ResourceBundle b = bundle;
        if (b == null)
            return def;
        try {
            return b.getString(key);
        } catch (MissingResourceException e) {
            return def;
        }
    }
}
