/*
 * Holds one volatile provider name seen by all threads. The digest/signature getter and the
 * encryption getter both return it, and the setter accepts only JCP or JCSP.
 */
package ru.ZalteVio.ssl.android.util;

/**
 * Провайдер, которым JTLS хэширует, подписывает и шифрует (JCP или JCSP).
 */
public final class cpSSLConfig {

    public static final String JCP = "JCP";
    public static final String JCSP = "JCSP";

    private static volatile String defaultProvider = JCP;

    private cpSSLConfig() {
    }

    public static void setDefaultSSLProvider(String provider) {
        // Null or any other string throws IllegalArgumentException and leaves the current provider
        // unchanged.
        if (!JCP.equals(provider) && !JCSP.equals(provider))
            throw new IllegalArgumentException("Неизвестный провайдер: " + provider);
        defaultProvider = provider;
    }

    public static String getDefaultDigestSignatureSSLProvider() {
        return defaultProvider;
    }

    public static String getDefaultEncryptionSSLProvider() {
        return defaultProvider;
    }

    public static boolean isJCP() {
        return JCP.equals(defaultProvider);
    }
}
