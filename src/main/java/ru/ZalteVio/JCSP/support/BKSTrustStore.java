/*
 * Non-instantiable holder of the password for the application's cacerts trust store.
 */
package ru.ZalteVio.JCSP.support;

/**
 * Хранилище доверенных корневых сертификатов приложения (BKS, security/cacerts).
 */
public final class BKSTrustStore {

    /** Пароль хранилища cacerts. */
    public static final char[] STORAGE_PASSWORD = "changeit".toCharArray();

    private BKSTrustStore() {
    }
}
