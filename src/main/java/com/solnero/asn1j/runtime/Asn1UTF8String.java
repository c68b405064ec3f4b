/*
 * Binds UTF8String, [UNIVERSAL 12], to the UTF-8 charset for Asn1CharString, starting either empty
 * or from a given Java string.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 UTF8String type, [UNIVERSAL 12], octets in UTF-8.
 */
public class Asn1UTF8String extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 12);

    public Asn1UTF8String() {
        super(null, TAG, "UTF-8");
    }

    public Asn1UTF8String(String value) {
        super(value, TAG, "UTF-8");
    }
}
