/*
 * Turns a byte sequence into text one line at a time. encodeBuffer slices the input into chunks of
 * bytesPerLine bytes and hands each chunk to the subclass's encodeLine, together with its starting
 * offset as the address. The ByteBuffer overload first copies the remaining bytes into an array,
 * then follows the same path.
 */
package ru.ZalteVio.JCP.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Кодировщик байтов в текст построчно.
 */
public abstract class CharacterEncoder {

    /** Число байтов в одной строке. */
    protected abstract int bytesPerLine();

    /** Записать одну строку для байтов data[offset..offset+len). */
    protected abstract void encodeLine(OutputStream out, byte[] data, int offset, int len, long address)
        throws IOException;

    /** Закодировать оставшиеся байты буфера (позиция буфера не меняется). */
    public void encodeBuffer(ByteBuffer buffer, OutputStream out) throws IOException {
        ByteBuffer dup = buffer.duplicate();
        byte[] data = new byte[dup.remaining()];
        dup.get(data);
        encodeBuffer(data, out);
    }

    public void encodeBuffer(byte[] data, OutputStream out) throws IOException {
        int per = bytesPerLine();
        // The last chunk may be shorter: 40 bytes at 16 per line give lines at offsets 0, 16 and
        // 32 with lengths 16, 16 and 8. Empty input writes nothing.
        for (int off = 0; off < data.length; off += per)
            encodeLine(out, data, off, Math.min(per, data.length - off), off);
    }
}
