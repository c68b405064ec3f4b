/*
 * signature_algorithms extension kept as raw bytes; toString counts the two-byte entries after the
 * list length.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

/**
 * Расширение signature_algorithms: пары (хэш, подпись).
 */
final class SignatureAlgorithmsExtension extends UnknownExtension {

    SignatureAlgorithmsExtension(HandshakeInput h, int length) throws IOException {
        super(h, length, ExtensionType.SIGNATURE_ALGORITHMS);
    }

    public String toString() {
        // Example: 10 data bytes give (10 - 2) / 2 = 4.
        return "Extension signature_algorithms, " + Math.max(0, data.length - 2) / 2 + " algorithms";
    }
}
