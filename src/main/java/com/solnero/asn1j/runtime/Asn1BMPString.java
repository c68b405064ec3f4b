/*
 * BMPString type with universal tag 30, whose text is encoded as UTF-16BE, two octets per
 * character of the Basic Multilingual Plane.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 BMPString type, [UNIVERSAL 30], octets in UTF-16BE.
 */
public class Asn1BMPString extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 30);

    public Asn1BMPString() {
        super(null, TAG, "UTF-16BE");
    }
}
