/*
 * Keeps ObjectDescriptor text as ISO-8859-1 octets. BER comes from Asn1CharString, and PER (a
 * length followed by the octets) and XER (element text) are added here.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 ObjectDescriptor type, [UNIVERSAL 7] IMPLICIT GraphicString.
 */
public class Asn1ObjectDescriptor extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 7);

    public Asn1ObjectDescriptor() {
        super(null, TAG, "ISO-8859-1");
    }

    public Asn1ObjectDescriptor(String value) {
        super(value, TAG, "ISO-8859-1");
    }

    /** PER: GraphicString has no fixed character width, so a length and the octets. */
    public void decode(Asn1PerDecodeBuffer buffer) throws Asn1Exception, IOException {
        // The length comes first, then exactly that many octets, decoded with the same charset the
        // BER path uses.
        value = new String(buffer.decodeOctets(buffer.decodeLength()), "ISO-8859-1");
    }

    public void encode(Asn1PerEncodeBuffer buffer) throws Asn1Exception, IOException {
        byte[] b = getBytes();
        buffer.encodeLength(b.length);
        buffer.encodeOctets(b);
    }

    public void encode(Asn1XerEncoder encoder, String name, String attributes)
            throws Asn1Exception, IOException {
        encoder.encodeElement(name == null ? "ObjectDescriptor" : name, attributes, value);
    }

    public void decodeXML(String text, String attributes) {
        // The text is stored as given, whitespace included, unlike the trimmed numeric types.
        value = text;
    }
}
