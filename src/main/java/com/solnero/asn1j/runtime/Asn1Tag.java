/*
 * Holds an ASN.1 tag as three public fields, with constants for end-of-contents, SEQUENCE and SET,
 * and prints it in bracket notation for error messages and dumps.
 */
package com.solnero.asn1j.runtime;

/**
 * An ASN.1 tag: class (0 universal, 0x40 application, 0x80 context, 0xC0 private), form
 * (0 primitive, 0x20 constructed) and number.
 */
public class Asn1Tag {
    public static final Asn1Tag EOC = new Asn1Tag((short) 0, (short) 0, 0);
    public static final Asn1Tag SEQUENCE = new Asn1Tag((short) 0, (short) 0x20, 16);
    public static final Asn1Tag SET = new Asn1Tag((short) 0, (short) 0x20, 17);

    public short mClass;
    public short mForm;
    public int mIDCode;

    public Asn1Tag() {
    }

    public Asn1Tag(short cls, short form, int idCode) {
        mClass = cls;
        mForm = form;
        mIDCode = idCode;
    }

    /**
     * An overload taking field values, not an override of Object.equals, so two Asn1Tag objects
     * still compare by identity.
     */
    public boolean equals(short cls, short form, int idCode) {
        return mClass == cls && mForm == form && mIDCode == idCode;
    }

    public String toString() {
        String cls;
        switch (mClass) {
            case 0: cls = "UNIVERSAL "; break;
            case 0x40: cls = "APPLICATION "; break;
            // Context class prints no word, e.g. [3]; any class value other than 0, 0x40 or 0x80
            // prints as PRIVATE.
            case 0x80: cls = ""; break;
            default: cls = "PRIVATE "; break;
        }
        return "[" + cls + mIDCode + (mForm == 0x20 ? "] constructed" : "]");
    }
}
