/*
 * Holds one constant, the ASCII bytes of the UKM label; the class cannot be instantiated.
 */
package ru.ZalteVio.ssl.android;

import java.nio.charset.StandardCharsets;

/**
 * Константы TLS ГОСТ.
 */
public final class TlsConstants {

    /** Метка вычисления UKM. */
    public static final byte[] label = "GOST UKM".getBytes(StandardCharsets.US_ASCII);

    private TlsConstants() {
    }
}
