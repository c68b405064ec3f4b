/*
 * NumericString as an Asn1CharString with tag 18 and US-ASCII octets; decoding and encoding are
 * inherited.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 NumericString type, [UNIVERSAL 18], octets in US-ASCII.
 */
public class Asn1NumericString extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 18);

    public Asn1NumericString() {
        super(null, TAG, "US-ASCII");
    }
}
