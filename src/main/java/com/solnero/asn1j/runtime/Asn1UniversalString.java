/*
 * Binds UniversalString, [UNIVERSAL 28], to UTF-32BE for Asn1CharString, passing null as the
 * starting value.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 UniversalString type, [UNIVERSAL 28], octets in UTF-32BE.
 */
public class Asn1UniversalString extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 28);

    public Asn1UniversalString() {
        super(null, TAG, "UTF-32BE");
    }
}
