/*
 * Hello extension type registry: the four known ids map to shared constants, and other ids get a
 * fresh instance named type_ followed by the id.
 */
package ru.ZalteVio.ssl.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Тип расширения Hello (RFC 6066 и др.).
 */
final class ExtensionType {

    /**
     * Declared before the constants so it exists when their initializers call known(); moved below
     * them, class initialization would fail with a NullPointerException.
     */
    private static final Map<Integer, ExtensionType> KNOWN = new HashMap<Integer, ExtensionType>();

    static final ExtensionType SERVER_NAME = known(0, "server_name");
    static final ExtensionType MAX_FRAGMENT_LENGTH = known(1, "max_fragment_length");
    static final ExtensionType SIGNATURE_ALGORITHMS = known(13, "signature_algorithms");
    static final ExtensionType SESSION_TICKET = known(35, "SessionTicket TLS");

    final int id;
    final String name;

    private ExtensionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    private static ExtensionType known(int id, String name) {
        ExtensionType t = new ExtensionType(id, name);
        KNOWN.put(id, t);
        return t;
    }

    static ExtensionType valueOf(int id) {
        ExtensionType t = KNOWN.get(id);
        // Example: valueOf(13) returns SIGNATURE_ALGORITHMS, while valueOf(16) returns a new
        // object printed as type_16, a different object on each call.
        return t != null ? t : new ExtensionType(id, "type_" + id);
    }

    public String toString() {
        return name;
    }
}
