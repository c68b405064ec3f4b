/*
 * Keeps an open-type element as raw bytes and writes those bytes back unchanged, with toString
 * reusing the octet-string hex dump.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * An open type: a complete encoded element (tag, length and contents) kept as it was read, or
 * the contents alone when the caller read the tag. It is written back byte for byte.
 */
public class Asn1OpenType extends Asn1Type {
    public byte[] value;

    public Asn1OpenType() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        // An explicit call keeps the whole element with its tag and length; an implicit one keeps
        // only the len content bytes, so what encode later writes depends on how the value was
        // read.
        if (explicit) value = buffer.readElement();
        else value = buffer.readContents(len);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        if (value == null) throw new Asn1MissingRequiredException("value");
        // The explicit flag is ignored here: the stored bytes already are the encoding.
        buffer.copy(value);
        return value.length;
    }

    public String toString() {
        return Asn1OctetString.toHex(value);
    }
}
