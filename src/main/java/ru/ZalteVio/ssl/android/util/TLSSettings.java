/*
 * Reads the one switch for client authentication by a fixed DH key from JCP preferences on every
 * call; the result is false when it has never been set.
 */
package ru.ZalteVio.ssl.android.util;

import ru.ZalteVio.JCP.pref.JCPPref;

/**
 * Настройки TLS.
 */
public final class TLSSettings {

    public static final String FIXED_DH_PREF = "tls_client_fixed_DH";

    private TLSSettings() {
    }

    /** Разрешена ли аутентификация клиента по фиксированному ключу DH (по умолчанию нет). */
    public static boolean getTlsClientFixedDhAllowed() {
        return new JCPPref(TLSSettings.class).getBoolean(FIXED_DH_PREF, false);
    }
}
