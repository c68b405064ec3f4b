/*
 * SessionTicket extension kept as raw bytes; a flag set through the static setter marks a
 * ServerHello copy and only changes toString.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

/**
 * Расширение SessionTicket; в ServerHello оно пустое.
 */
final class SessionTicketExtension extends UnknownExtension {

    private boolean inServerHello;

    SessionTicketExtension(HandshakeInput h, int length) throws IOException {
        super(h, length, ExtensionType.SESSION_TICKET);
    }

    static void setServerHelloFlag(SessionTicketExtension e, boolean serverHello) {
        e.inServerHello = serverHello;
    }

    public String toString() {
        // data.length is the ticket size, zero for an empty extension.
        return "Extension SessionTicket" + (inServerHello ? " (ServerHello)" : "") + ", ticket length: " + data.length;
    }
}
