/*
 * Holds one fixed-length byte field of a key blob. The length is set by a constructor or by
 * setLength, and read fills the whole array from a stream. write emits the bytes only after the
 * field has become ready, either through read or through the copying constructor. The complete
 * flag records that the stream had nothing left after this field, and reset zeroes the bytes and
 * drops both flags.
 */
package ru.ZalteVio.JCSP.CStructReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ZalteVio.JCP.tools.Array;

/**
 * Поле структуры из заданного числа байтов.
 */
public class ByteStruct implements CStructElement {

    public byte[] bytes;
    private boolean complete = false;
    private boolean ready = false;

    public ByteStruct() {
        bytes = new byte[0];
    }

    public ByteStruct(int length) {
        bytes = new byte[length];
    }

    public ByteStruct(byte[] bytes) {
        this.bytes = bytes.clone();
        ready = true;
    }

    public void setLength(int length) {
        bytes = new byte[length];
        ready = false;
    }

    /** Перевести число из порядка little-endian (блоб CryptoAPI) в big-endian. */
    public void normalize() {
        Array.invByteOrder(bytes);
    }

    public int getLength() {
        return bytes.length;
    }

    public void setAlignment(int byteCount) {
    }

    public void read(InputStream in) throws StructException {
        try {
            int off = 0;
            while (off < bytes.length) {
                // read may return fewer bytes than asked for, so the loop runs until the array is
                // full; with length 8 and reads of 5 and then 3, the offset goes 0, 5, 8.
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0)
                    throw new StructException("Not enough data!");
                off += n;
            }
            if (in.available() == 0)
                complete = true;
        } catch (IOException e) {
            throw new StructException(e);
        }
        ready = true;
    }

    public void write(OutputStream out) throws StructException {
        try {
            if (ready)
                out.write(bytes);
        } catch (IOException e) {
            throw new StructException(e);
        }
    }

    public int getSize() {
        return 0;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isReady() {
        return ready;
    }

    public void reset() {
        Array.clear(bytes);
        complete = false;
        ready = false;
    }
}
