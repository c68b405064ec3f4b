/*
 * Keeps an extension's body as raw bytes read from the handshake and writes them back unchanged
 * after the type id.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

/**
 * Расширение, содержимое которого хранится как есть.
 */
class UnknownExtension extends Extension {

    final byte[] data;

    UnknownExtension(HandshakeInput h, int length, ExtensionType type) throws IOException {
        super(type);
        data = h.getBytes(length);
    }

    int getLength() {
        // The 4 counts the two-byte type and the two-byte length that come before an extension's
        // data in TLS.
        return 4 + data.length;
    }

    void write(HandshakeOutput h) throws IOException {
        h.writeUint16(type.id);
        h.writeOpaque16(data);
    }

    public String toString() {
        return "Unsupported extension " + type + ", data: " + ru.ZalteVio.JCP.tools.Array.toHexString(data);
    }
}
