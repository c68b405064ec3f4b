/*
 * Reads aligned PER from a byte array through a single bit cursor. Every method moves that cursor:
 * whole numbers read as bit fields or aligned octets, and lengths and octet runs start on a byte
 * boundary. Each decoding mirrors Asn1PerEncodeBuffer, so the two classes must change together.
 */
package com.solnero.asn1j.runtime;

/**
 * Reads an aligned PER encoding bit by bit.
 */
public class Asn1PerDecodeBuffer {
    private final byte[] mData;
    /**
     * Bits consumed from the start of mData: the byte index is offset >> 3, and the bit within
     * that byte counts from the most significant end.
     */
    private int mBitOffset;

    public Asn1PerDecodeBuffer(byte[] data) {
        mData = data;
    }

    int getBitOffset() {
        return mBitOffset;
    }

    public boolean decodeBit(String name) throws Asn1Exception {
        if (mBitOffset >= mData.length * 8) throw new Asn1Exception("end of PER data reading " + name);
        // Takes the most significant bit of each byte first. Sign extension of the byte does not
        // matter because only the lowest bit is kept after the shift.
        int b = mData[mBitOffset >> 3] >> (7 - (mBitOffset & 7));
        mBitOffset++;
        return (b & 1) != 0;
    }

    private long decodeBits(int nbits, String name) throws Asn1Exception {
        long v = 0;
        for (int i = 0; i < nbits; i++) v = (v << 1) | (decodeBit(name) ? 1 : 0);
        return v;
    }

    private void byteAlign() {
        // Rounds up to the next multiple of 8, e.g. 13 to 16; an offset that is already aligned
        // stays put.
        mBitOffset = (mBitOffset + 7) & ~7;
    }

    /**
     * Counts the bits needed to hold max, e.g. 4 needs 3 bits, 1 needs 1 and 0 needs none.
     */
    private static int bitsFor(long max) {
        int n = 0;
        while (n < 63 && (max >>> n) != 0) n++;
        return n;
    }

    /** Decodes a whole number in 0..range-1, as Asn1PerEncodeBuffer writes it. */
    public long decodeConsWholeNumber(int range, String name) throws Asn1Exception {
        long v;
        // A range of one allows only the value 0, so nothing was written for it.
        if (range == 1) return 0;
        if (range <= 255) {
            v = decodeBits(bitsFor(range - 1), name);
        } else if (range == 256) {
            byteAlign();
            v = decodeBits(8, name);
        } else if (range <= 65536) {
            byteAlign();
            v = decodeBits(16, name);
        } else {
            // E.g. a range of 100000 has a maximum of 99999, which needs 17 bits, so 3 octets; the
            // octet count minus one is read first as a whole number in 0..2, taking 2 bits.
            int maxOctets = (bitsFor((range - 1) & 0xFFFFFFFFL) + 7) / 8;
            int octets = (int) decodeConsWholeNumber(maxOctets, name) + 1;
            byteAlign();
            v = decodeBits(octets * 8, name);
        }
        // The bit field can hold values past range-1, e.g. 3 bits for a range of 5 can carry 7, so
        // the value is checked after reading.
        if (range > 0 && v >= range) throw new Asn1ConsVioException(name, (int) v);
        return v;
    }

    int decodeLength() throws Asn1Exception {
        byteAlign();
        int b = (int) decodeBits(8, "length");
        if ((b & 0x80) == 0) return b;
        // The two-octet form starts with bits 10: 0x81 0x2C gives (1 << 8) | 0x2C = 300.
        if ((b & 0x40) == 0) return ((b & 0x3F) << 8) | (int) decodeBits(8, "length");
        throw new Asn1Exception("PER fragmented length is not supported");
    }

    byte[] decodeOctets(int n) throws Asn1Exception {
        byteAlign();
        // Checks the whole run before copying, so a short input fails here rather than inside
        // arraycopy.
        if ((mBitOffset >> 3) + n > mData.length) throw new Asn1Exception("end of PER data");
        byte[] out = new byte[n];
        System.arraycopy(mData, mBitOffset >> 3, out, 0, n);
        mBitOffset += n * 8;
        return out;
    }
}
