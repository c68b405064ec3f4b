/*
 * Encodes ENUMERATED contents like INTEGER by reusing Asn1Integer's minimal two's-complement
 * helpers, but keeps the value as an int.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 ENUMERATED type; subclasses check the named values.
 */
public class Asn1Enumerated extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 10);

    public int value;

    public Asn1Enumerated() {
    }

    public Asn1Enumerated(int value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        // toLong accepts up to 8 octets, so the value is read as a long first and then checked
        // against the int range; for example, 0x01 0x00 0x00 0x00 0x00 is 2^32 and is rejected.
        long v = Asn1Integer.toLong(buffer.decodePrimitive(this, explicit, len, TAG));
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) throw new Asn1InvalidEnumException((int) v);
        value = (int) v;
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        byte[] content = Asn1Integer.toBytes(value);
        buffer.copy(content);
        int len = content.length;
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
