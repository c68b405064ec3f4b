/*
 * Renders each 16-byte line as a four-digit hex offset, then sixteen hex byte columns split into
 * two groups of eight, then the printable ASCII text of those bytes.
 */
package ru.ZalteVio.JCP.Util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Шестнадцатеричный дамп: смещение, 16 байтов, их символы.
 */
public class HexDumpEncoder extends CharacterEncoder {

    protected int bytesPerLine() {
        return 16;
    }

    protected void encodeLine(OutputStream out, byte[] data, int offset, int len, long address)
        throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%04X: ", address));
        for (int i = 0; i < 16; i++) {
            // On a short last line, each missing byte becomes three spaces, so the text column
            // stays aligned with full lines.
            if (i < len)
                sb.append(String.format("%02X ", data[offset + i] & 0xFF));
            else
                sb.append("   ");
            if (i == 7)
                sb.append(' ');
        }
        sb.append(' ');
        for (int i = 0; i < len; i++) {
            int c = data[offset + i] & 0xFF;
            // Only bytes 0x20 to 0x7E print as themselves; all others, including 0x80 and above,
            // show as a dot.
            sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
        }
        sb.append('\n');
        out.write(sb.toString().getBytes("US-ASCII"));
    }
}
