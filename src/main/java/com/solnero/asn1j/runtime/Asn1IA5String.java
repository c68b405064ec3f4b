/*
 * IA5String as an Asn1CharString with tag 22 and US-ASCII octets; all encoding and decoding is
 * inherited.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 IA5String type, [UNIVERSAL 22], octets in US-ASCII.
 */
public class Asn1IA5String extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 22);

    public Asn1IA5String() {
        super(null, TAG, "US-ASCII");
    }

    public Asn1IA5String(String value) {
        super(value, TAG, "US-ASCII");
    }
}
