/*
 * Carries a long INTEGER through three encodings: BER via decodePrimitive and the back-to-front
 * buffer, unconstrained PER as a length followed by the same two's-complement octets, and XER as
 * decimal text. toBytes and toLong are the shared conversions, and Asn1Enumerated uses them too.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 INTEGER type, for values that fit in a long.
 */
public class Asn1Integer extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 2);

    public long value;

    public Asn1Integer() {
    }

    public Asn1Integer(long value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        value = toLong(buffer.decodePrimitive(this, explicit, len, TAG));
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        byte[] content = toBytes(value);
        buffer.copy(content);
        int len = content.length;
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    /** Two's complement in the fewest bytes. */
    static byte[] toBytes(long v) {
        // Finds the smallest n, capped at 8, whose signed range from -2^(8n-1) up to but excluding
        // 2^(8n-1) holds v. For example, 127 needs 1 byte, 128 needs 2 (0x00 0x80), and -129 needs
        // 2 (0xFF 0x7F).
        int n = 1;
        while (n < 8 && !(v >= -(1L << (8 * n - 1)) && v < (1L << (8 * n - 1)))) n++;
        byte[] b = new byte[n];
        // Fills from the last byte up using an arithmetic shift, so negative values keep their
        // sign bits in the high byte.
        for (int i = n - 1; i >= 0; i--) {
            b[i] = (byte) v;
            v >>= 8;
        }
        return b;
    }

    static long toLong(byte[] b) throws Asn1Exception {
        // Empty contents are not a valid INTEGER, and more than 8 octets cannot fit in a long.
        if (b.length == 0 || b.length > 8) throw new Asn1InvalidLengthException();
        // The first byte is sign-extended and the rest are taken unsigned, so 0xFF 0x7F yields
        // -129.
        long v = b[0];
        for (int i = 1; i < b.length; i++) v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    public boolean equals(long v) {
        return value == v;
    }

    /** Decodes the PER encoding of an unconstrained INTEGER. */
    public void decode(Asn1PerDecodeBuffer buffer) throws Asn1Exception, IOException {
        // The length is read before the octets, and toLong then applies the same 1-to-8-octet rule
        // as BER.
        value = toLong(buffer.decodeOctets(buffer.decodeLength()));
    }

    /** Encodes an unconstrained INTEGER with PER: a length and the octets. */
    public void encode(Asn1PerEncodeBuffer buffer) throws Asn1Exception, IOException {
        byte[] b = toBytes(value);
        buffer.encodeLength(b.length);
        buffer.encodeOctets(b);
    }

    public void encode(Asn1XerEncoder encoder, String name, String attributes)
            throws Asn1Exception, IOException {
        encoder.encodeElement(name == null ? "INTEGER" : name, attributes, Long.toString(value));
    }

    public void decodeXML(String text, String attributes) throws Asn1Exception {
        try {
            // Surrounding whitespace is ignored; anything else Long.parseLong refuses, including
            // out-of-range numbers, becomes a parse exception.
            value = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Asn1ValueParseException("invalid INTEGER: " + text);
        }
    }

    public String toString() {
        return Long.toString(value);
    }
}
