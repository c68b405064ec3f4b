/*
 * Cursor over a byte range that reads big-endian unsigned integers and byte runs, advancing pos
 * and throwing SSLProtocolException when fewer bytes remain than a read needs.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

import javax.net.ssl.SSLProtocolException;

/**
 * Чтение сообщения рукопожатия: числа в сетевом порядке и массивы байтов.
 */
public class HandshakeInput {

    private final byte[] data;
    private int pos;
    /**
     * Exclusive bound: offset plus length.
     */
    private final int end;

    public HandshakeInput(byte[] data, int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.end = offset + length;
    }

    /**
     * Runs before any byte is read, so a failed read leaves pos where it was.
     */
    private void need(int n) throws IOException {
        if (end - pos < n)
            throw new SSLProtocolException("Handshake message too short");
    }

    public int available() {
        return end - pos;
    }

    public int getInt8() throws IOException {
        need(1);
        return data[pos++] & 0xFF;
    }

    public int getInt16() throws IOException {
        need(2);
        // Example: bytes 0x01 0x02 give 258; masking with 0xFF keeps each byte non-negative.
        int v = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
        pos += 2;
        return v;
    }

    public byte[] getBytes(int length) throws IOException {
        need(length);
        byte[] b = new byte[length];
        System.arraycopy(data, pos, b, 0, length);
        pos += length;
        return b;
    }
}
