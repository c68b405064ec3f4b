/*
 * Character string with universal tag 24 whose text is encoded as US-ASCII, with all encoding
 * inherited from Asn1CharString.
 */
package com.solnero.asn1j.runtime;

/**
 * The ASN.1 GeneralizedTime type, [UNIVERSAL 24], octets in US-ASCII.
 */
public class Asn1GeneralizedTime extends Asn1CharString {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 24);

    public Asn1GeneralizedTime() {
        super(null, TAG, "US-ASCII");
    }

    /**
     * @param derRules whether the value is to follow DER (UTC with Z, no trailing zeros); the
     *                 text is kept as it is decoded or given either way
     */
    public Asn1GeneralizedTime(boolean derRules) {
        // derRules is not stored, so this builds the same object as the no-argument constructor.
        super(null, TAG, "US-ASCII");
    }

    public Asn1GeneralizedTime(String value) {
        super(value, TAG, "US-ASCII");
    }
}
