/*
 * Static access to integer provider settings: getPrefValue reads a named setting in a privileged
 * action and parses it, and toPrefValue turns a number into the stored text form.
 */
package ru.ZalteVio.JCSP.params;

import java.security.AccessController;

/**
 * Настройки провайдера JCSP по умолчанию (тип провайдера CSP и другие).
 */
public final class DefaultCSPProvider {

    /** Тип провайдера ГОСТ Р 34.10-2012 (256). */
    public static final int PROV_GOST_2012_256 = 80;

    private DefaultCSPProvider() {
    }

    /** Значение настройки для числа. */
    public static String toPrefValue(int value) {
        return Integer.toString(value);
    }

    /** Значение настройки prefName (или defaultValue). */
    public static int getPrefValue(String prefName, int defaultValue) {
        // PrefValueAction receives the default too, and its result is cast to String before
        // parsing.
        String v = (String) AccessController.doPrivileged(new PrefValueAction(prefName, defaultValue));
        try {
            // Text that is not a decimal int falls back to defaultValue, so a bad setting never
            // raises an error here.
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
