/*
 * Holds an OCTET STRING as a public byte array and moves it between four forms: BER through the
 * backward-filling encode buffer or an output stream, aligned PER as a length and octets, XER as
 * uppercase hexadecimal text, and plain hex strings. The static toHex and fromHex helpers are
 * shared with Asn1OpenType. compareTo gives the unsigned, shorter-first order that sorting SET OF
 * elements needs.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 OCTET STRING type. Values order as their bytes do (unsigned), which is the order DER
 * asks for the elements of a SET OF.
 */
public class Asn1OctetString extends Asn1Type implements Comparable<Asn1OctetString> {
    /**
     * Universal class, primitive form, number 4; it is written in front of the octets only when
     * encode is asked for an explicit tag.
     */
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 4);

    public byte[] value;

    public Asn1OctetString() {
        value = new byte[0];
    }

    /**
     * Keeps the given array itself, not a copy, so later changes to that array change this value.
     */
    public Asn1OctetString(byte[] data) {
        value = data;
    }

    /**
     * Copies length bytes starting at offset into a new array, so the caller may reuse its buffer
     * afterwards.
     */
    public Asn1OctetString(byte[] data, int offset, int length) {
        value = new byte[length];
        System.arraycopy(data, offset, value, 0, length);
    }

    /** Takes the value in hexadecimal, as '0A1B'H or plain 0A1B. */
    public Asn1OctetString(String hex) throws Asn1ValueParseException {
        value = fromHex(hex);
    }

    public int getLength() {
        return value.length;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        value = buffer.decodePrimitive(this, explicit, len, TAG);
    }

    /**
     * The buffer fills from the end, so the octets go in first and the tag and length, when
     * explicit, land in front of them; the return counts both, e.g. 3 octets plus a 2-byte header
     * give 5.
     */
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        buffer.copy(value);
        int len = value.length;
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    /** Writes the tag when explicit, then the length and the octets. */
    public void encode(Asn1BerOutputStream out, boolean explicit) throws Asn1Exception, IOException {
        Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();
        encode(buf, explicit);
        // The buffer encode writes a length only together with the tag, so an implicit call adds
        // it here, leaving length and octets with no tag.
        if (!explicit) buf.encodeLength(value.length);
        out.write(buf.getMsgCopy());
    }

    /** PER: a length and the octets. */
    public void decode(Asn1PerDecodeBuffer buffer) throws Asn1Exception, IOException {
        value = buffer.decodeOctets(buffer.decodeLength());
    }

    public void encode(Asn1PerEncodeBuffer buffer) throws Asn1Exception, IOException {
        // The length goes through the PER length determinant, which stops at 16383 octets.
        buffer.encodeLength(value.length);
        buffer.encodeOctets(value);
    }

    /** XER: the octets in hexadecimal. */
    public void encode(Asn1XerEncoder encoder, String name, String attributes)
            throws Asn1Exception, IOException {
        encoder.encodeElement(name == null ? "OCTET_STRING" : name, attributes, toHex(value));
    }

    public void decodeXML(String text, String attributes) throws Asn1Exception {
        // All whitespace is dropped first, so hex spread over lines or spaced in pairs still
        // parses.
        value = fromHex(text.replaceAll("\\s", ""));
    }

    /**
     * Compares bytes as unsigned: {0x80} sorts after {0x7F} because 128 - 127 = 1. When one value
     * is a prefix of the other the shorter comes first, e.g. {0x01} before {0x01, 0x00}.
     */
    public int compareTo(Asn1OctetString other) {
        int n = Math.min(value.length, other.value.length);
        for (int i = 0; i < n; i++) {
            int d = (value[i] & 0xFF) - (other.value[i] & 0xFF);
            if (d != 0) return d;
        }
        return value.length - other.value.length;
    }

    public String toString() {
        return toHex(value);
    }

    static String toHex(byte[] b) {
        if (b == null) return "null";
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        // Character.forDigit gives lowercase letters, so the result is uppercased to match the
        // '..'H form.
        return sb.toString().toUpperCase();
    }

    static byte[] fromHex(String s) throws Asn1ValueParseException {
        String h = s.trim();
        // Strips the quote and 'H (or 'h) wrapper, so "'0A1B'H" and "0A1B" both yield {0x0A,
        // 0x1B}.
        if (h.startsWith("'") && (h.endsWith("'H") || h.endsWith("'h"))) h = h.substring(1, h.length() - 2);
        if (h.length() % 2 != 0) throw new Asn1ValueParseException("odd number of hex digits: " + s);
        byte[] out = new byte[h.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(h.charAt(2 * i), 16);
            int lo = Character.digit(h.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit, so this catches
            // any such character in either nibble.
            if (hi < 0 || lo < 0) throw new Asn1ValueParseException("invalid hex value: " + s);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
