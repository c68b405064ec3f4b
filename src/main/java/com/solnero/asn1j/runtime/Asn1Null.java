/*
 * NULL has no contents in any encoding: BER writes at most a tag with zero length, PER writes
 * nothing, and XER writes an empty element. Decoding only checks that no contents are present.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 NULL type; it has no contents.
 */
public class Asn1Null extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 5);
    /**
     * A shared instance, which works because a NULL carries no state.
     */
    public static final Asn1Null NULL_VALUE = new Asn1Null();

    public Asn1Null() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        // decodePrimitive supplies the contents, and any octets at all make the encoding invalid.
        if (buffer.decodePrimitive(this, explicit, len, TAG).length != 0)
            throw new Asn1InvalidLengthException();
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        // When implicit, nothing is written and 0 is returned; when explicit, the tag and a zero
        // length are written, 2 bytes.
        return explicit ? buffer.encodeTagAndLength(TAG, 0) : 0;
    }

    /** A NULL takes no bits in PER. */
    public void decode(Asn1PerDecodeBuffer buffer) {
    }

    public void encode(Asn1PerEncodeBuffer buffer) {
    }

    public void encode(Asn1XerEncoder encoder, String name, String attributes)
            throws Asn1Exception, IOException {
        encoder.encodeEmptyElement(name == null ? "NULL" : name, attributes);
    }

    public void decodeXML(String text, String attributes) throws Asn1Exception {
        // Only whitespace is allowed between the tags.
        if (text.trim().length() != 0) throw new Asn1ValueParseException("invalid NULL: " + text);
    }

    public String toString() {
        return "NULL";
    }
}
