/*
 * max_fragment_length extension kept as raw bytes by UnknownExtension and decoded on demand into a
 * byte limit.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

/**
 * Расширение max_fragment_length.
 */
final class MaxFragmentExtension extends UnknownExtension {

    MaxFragmentExtension(HandshakeInput h, int length) throws IOException {
        super(h, length, ExtensionType.MAX_FRAGMENT_LENGTH);
    }

    /** Наибольшая длина фрагмента (2^9 .. 2^12), 0 если не задана. */
    int getMaxLength() {
        // Codes 1 to 4 map to 512, 1024, 2048 and 4096; any other code or data length gives 0.
        return data.length == 1 && data[0] >= 1 && data[0] <= 4 ? 1 << (8 + data[0]) : 0;
    }

    public String toString() {
        return "Extension max_fragment_length: " + getMaxLength();
    }
}
