/*
 * Builds a BER encoding back to front in a growable array. Each type copies its contents in first
 * and then calls encodeTagAndLength with the contents length, so the header lands in front without
 * any length being known in advance. Nested values work the same way, with the outer encoder
 * adding up the byte counts its inner encode calls return. The used bytes always sit from mOffset
 * to the end of mData, which is what getMsgCopy, write and getMsgLength read; reset only moves
 * mOffset back and keeps the array.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffer for BER encoding. It is filled from the end backwards: a value's contents are written
 * first and its tag and length are then put in front of them.
 */
public class Asn1BerEncodeBuffer {
    private byte[] mData;
    // index of the first used byte; the used part runs to the end of mData
    private int mOffset;

    public Asn1BerEncodeBuffer() {
        mData = new byte[256];
        mOffset = mData.length;
    }

    /**
     * Makes room for n more bytes in front. When free space is short, the size is doubled until
     * the free space is at least n, and the used bytes are copied to the end of the new array; for
     * example, 256 bytes with 250 used and 10 needed grows to 512, with the data starting at 262.
     */
    private void ensure(int n) {
        if (mOffset >= n) return;
        int used = mData.length - mOffset;
        int size = mData.length * 2;
        while (size - used < n) size *= 2;
        byte[] data = new byte[size];
        System.arraycopy(mData, mOffset, data, size - used, used);
        mData = data;
        mOffset = size - used;
    }

    /** Puts one byte in front of the encoded data. */
    void copy(byte b) {
        ensure(1);
        mData[--mOffset] = b;
    }

    /** Puts the given bytes in front of the encoded data. */
    void copy(byte[] b) {
        copy(b, 0, b.length);
    }

    void copy(byte[] b, int off, int len) {
        ensure(len);
        mOffset -= len;
        System.arraycopy(b, off, mData, mOffset, len);
    }

    /** Puts a definite length in front of the data; returns the number of bytes written. */
    int encodeLength(int len) throws Asn1Exception {
        if (len < 0) throw new Asn1InvalidLengthException();
        // Short form: one byte for lengths 0 to 127.
        if (len < 0x80) {
            copy((byte) len);
            return 1;
        }
        // Long form: bytes are written least significant first, which leaves them big-endian
        // because the buffer grows backwards; the count with the high bit set goes in front. For
        // 300 this gives 0x82 0x01 0x2C and returns 3.
        int n = 0;
        while (len != 0) {
            copy((byte) len);
            len >>>= 8;
            n++;
        }
        copy((byte) (0x80 | n));
        return n + 1;
    }

    /** Puts a tag in front of the data; returns the number of bytes written. */
    int encodeTag(short cls, short form, int id) {
        // Keeps only the class bits (0xC0) and the constructed bit (0x20) of the given values, so
        // cls and form are expected as bits already in octet position.
        int first = (cls & 0xC0) | (form & 0x20);
        // Numbers below 31 fit in the low five bits; 31 is the marker for the long form, so 31 and
        // above take several bytes.
        if (id < 0x1F) {
            copy((byte) (first | id));
            return 1;
        }
        // Writes base-128 digits from the lowest up, and only the first one written, which ends up
        // last, lacks the 0x80 continuation bit. For id 200 the result is 0x1F 0x81 0x48, and 3 is
        // returned.
        int n = 0;
        boolean last = true;
        do {
            copy((byte) ((id & 0x7F) | (last ? 0 : 0x80)));
            last = false;
            id >>>= 7;
            n++;
        } while (id != 0);
        copy((byte) (first | 0x1F));
        return n + 1;
    }

    public int encodeTagAndLength(Asn1Tag tag, int len) throws Asn1Exception {
        return encodeTagAndLength(tag.mClass, tag.mForm, tag.mIDCode, len);
    }

    /**
     * Puts a tag and the given contents length in front of the data.
     *
     * @return the number of header bytes written
     */
    public int encodeTagAndLength(short cls, short form, int id, int len) throws Asn1Exception {
        // The length is written first because it must end up after the tag in the back-to-front
        // buffer.
        int n = encodeLength(len);
        return n + encodeTag(cls, form, id);
    }

    /** Number of bytes encoded so far. */
    int getMsgLength() {
        return mData.length - mOffset;
    }

    public byte[] getMsgCopy() {
        byte[] out = new byte[mData.length - mOffset];
        System.arraycopy(mData, mOffset, out, 0, out.length);
        return out;
    }

    public void reset() {
        mOffset = mData.length;
    }

    public void write(OutputStream out) throws IOException {
        out.write(mData, mOffset, mData.length - mOffset);
    }
}
