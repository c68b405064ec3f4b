package com.solnero.asn1j.runtime;

/**
 * The ASN.1 TeletexString (T61String) type, [UNIVERSAL 20], octets in ISO-8859-1.
 */
public class Asn1T61String extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 20);

    public Asn1T61String() {
        super(null, TAG, "ISO-8859-1");
    }
}
