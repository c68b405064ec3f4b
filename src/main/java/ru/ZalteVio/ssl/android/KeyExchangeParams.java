/*
 * Holds the single supported protocol version, TLSv1, with the major and minor bytes that
 * OutputRecord writes into record headers.
 */
package ru.ZalteVio.ssl.android;

/**
 * Версия протокола TLS (имя и номер версии в записях).
 */
public final class KeyExchangeParams {

    public static final String PROTOCOL_NAME = "TLSv1";

    public static final KeyExchangeParams TLSv1 = new KeyExchangeParams("TLSv1", (byte) 3, (byte) 1);
    public static final KeyExchangeParams DEFAULT = TLSv1;

    public final String name;
    public final byte major;
    public final byte minor;

    private KeyExchangeParams(String name, byte major, byte minor) {
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    /** Версия по имени; JTLS поддерживает только TLSv1. */
    public static KeyExchangeParams valueOf(String name) {
        // The match is exact and case-sensitive; null or "tlsv1" ends in IllegalArgumentException.
        if (TLSv1.name.equals(name))
            return TLSv1;
        throw new IllegalArgumentException("Unsupported protocol: " + name);
    }

    public String toString() {
        return name;
    }
}
