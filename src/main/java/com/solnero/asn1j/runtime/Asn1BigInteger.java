/*
 * Decodes and encodes INTEGER contents as BigInteger's two's-complement byte array, using the
 * shared decodePrimitive path and the back-to-front encode buffer.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.math.BigInteger;

/**
 * The ASN.1 INTEGER type for values of any size.
 */
public class Asn1BigInteger extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 2);

    public BigInteger value;

    public Asn1BigInteger() {
    }

    public Asn1BigInteger(BigInteger value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        byte[] b = buffer.decodePrimitive(this, explicit, len, TAG);
        // An INTEGER has at least one contents octet, so empty contents count as a length error.
        if (b.length == 0) throw new Asn1InvalidLengthException();
        value = new BigInteger(b);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        // toByteArray gives the minimal two's-complement form; for example, 255 becomes 0x00 0xFF
        // so that it stays positive.
        byte[] content = value.toByteArray();
        buffer.copy(content);
        int len = content.length;
        // A header is added only when explicit; the return is then contents plus header bytes,
        // which the caller adds to its own length.
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
