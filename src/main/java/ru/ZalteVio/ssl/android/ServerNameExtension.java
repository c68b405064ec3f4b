/*
 * Parses a server_name extension body into the host names it lists, keeping only entries of name
 * type 0.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Расширение server_name: список имён хостов.
 */
final class ServerNameExtension extends UnknownExtension {

    final List<String> names = new ArrayList<String>();

    ServerNameExtension(HandshakeInput h, int length) throws IOException {
        super(h, length, ExtensionType.SERVER_NAME);
        if (data.length >= 2) {
            // Skips the two-byte list length and walks entries of one type byte, a 16-bit length
            // and that many name bytes.
            HandshakeInput in = new HandshakeInput(data, 2, data.length - 2);
            while (in.available() >= 3) {
                int nameType = in.getInt8();
                byte[] name = in.getBytes(in.getInt16());
                // Names are decoded as ASCII; a name longer than the remaining bytes throws
                // SSLProtocolException from getBytes.
                if (nameType == 0)
                    names.add(new String(name, StandardCharsets.US_ASCII));
            }
        }
    }

    public String toString() {
        return "Extension server_name, names: " + names;
    }
}
