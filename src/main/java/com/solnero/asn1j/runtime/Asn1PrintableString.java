package com.solnero.asn1j.runtime;

/**
 * The ASN.1 PrintableString type, [UNIVERSAL 19], octets in US-ASCII.
 */
public class Asn1PrintableString extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 19);

    public Asn1PrintableString() {
        super(null, TAG, "US-ASCII");
    }
}
