/*
 * Builds aligned PER from the front, bit by bit. Bits collect in mCurrByte and go to the stream
 * once eight are filled. Whole numbers, lengths and octet runs share that state, and aligned items
 * pad with zero bits first. getMsgCopy may be called at any point, since it pads a copy and leaves
 * the pending bits in place.
 */
package com.solnero.asn1j.runtime;

import java.io.ByteArrayOutputStream;

/**
 * Buffer for the aligned variant of the packed encoding rules (PER), written bit by bit from the
 * front.
 */
public class Asn1PerEncodeBuffer {
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    /**
     * Bits not yet written, counted by mBitsUsed (0..7); on the eighth bit the byte is flushed and
     * both are reset.
     */
    private int mCurrByte;
    private int mBitsUsed;

    public Asn1PerEncodeBuffer() {
    }

    public void encodeBit(boolean bit, String name) {
        mCurrByte = (mCurrByte << 1) | (bit ? 1 : 0);
        if (++mBitsUsed == 8) {
            mOut.write(mCurrByte);
            mCurrByte = 0;
            mBitsUsed = 0;
        }
    }

    private void encodeBits(long value, int nbits) {
        // Most significant bit first, matching the order the decoder reads.
        for (int i = nbits - 1; i >= 0; i--) encodeBit(((value >>> i) & 1) != 0, null);
    }

    private void byteAlign() {
        while (mBitsUsed != 0) encodeBit(false, null);
    }

    private static int bitsFor(long max) {
        int n = 0;
        while (n < 63 && (max >>> n) != 0) n++;
        return n;
    }

    /**
     * Encodes a whole number in 0..range-1: a bit field up to a range of 255, one aligned octet
     * for 256, two for up to 64K, else an octet count and aligned octets.
     */
    public void encodeConsWholeNumber(int value, int range, String name) throws Asn1Exception {
        // The upper bound is checked only for a positive range; negative values are always
        // rejected.
        if (value < 0 || (range > 0 && value >= range))
            throw new Asn1ConsVioException(name, value);
        if (range == 1) return;
        if (range <= 255) {
            // E.g. a range of 5 puts value 3 into bitsFor(4) = 3 bits: 011.
            encodeBits(value, bitsFor(range - 1));
        } else if (range == 256) {
            byteAlign();
            encodeBits(value, 8);
        } else if (range <= 65536) {
            byteAlign();
            encodeBits(value, 16);
        } else {
            // E.g. value 300 in a range of 100000: at most 3 octets, 300 needs 2, so 1 goes out as
            // 2 bits (01), then after alignment 16 bits.
            int maxOctets = (bitsFor((range - 1) & 0xFFFFFFFFL) + 7) / 8;
            // Value 0 still takes one octet, so the count is never zero.
            int octets = Math.max(1, (bitsFor(value) + 7) / 8);
            encodeConsWholeNumber(octets - 1, maxOctets, name);
            byteAlign();
            encodeBits(value, octets * 8);
        }
    }

    /** Unconstrained length determinant: aligned, one octet below 128, two below 16K. */
    void encodeLength(int len) throws Asn1Exception {
        byteAlign();
        // E.g. 300 becomes 0x8000 | 300 = 0x812C, which the decoder splits back into 300.
        if (len < 0x80) encodeBits(len, 8);
        else if (len < 0x4000) encodeBits(0x8000 | len, 16);
        else throw new Asn1Exception("PER fragmentation of " + len + " octets is not supported");
    }

    void encodeOctets(byte[] b) {
        byteAlign();
        mOut.write(b, 0, b.length);
    }

    /** The encoding, its last octet padded with zero bits. */
    public byte[] getMsgCopy() {
        byte[] b = mOut.toByteArray();
        if (mBitsUsed == 0) return b;
        byte[] out = new byte[b.length + 1];
        System.arraycopy(b, 0, out, 0, b.length);
        // Moves the pending bits to the top of the octet: 3 bits 101 (mCurrByte 5) shift by 5 to
        // 0xA0.
        out[b.length] = (byte) (mCurrByte << (8 - mBitsUsed));
        return out;
    }
}
