/*
 * Represents the OCSP version number as a plain ASN.1 INTEGER, with the named values v1 = 0 and v2
 * = 1. decode and encode pass straight through to the integer type without adding any checks of
 * their own.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;

import java.io.IOException;

public class OCSPVersion extends Asn1Integer {

    /**
     * The stored value is one less than the version name: v1 is 0 and v2 is 1.
     */
    public final static int v1 = 0;

    public final static int v2 = 1;


    public OCSPVersion() { }

    public void decode(Asn1BerDecodeBuffer b, boolean explicit, int tlen) throws Asn1Exception, IOException {
        super.decode(b, explicit, tlen);

    }
    public int encode(Asn1BerEncodeBuffer b, boolean explicit) throws Asn1Exception {
        int _tlen = 0;

        _tlen = super.encode(b, explicit);

        return _tlen;

    }
    public OCSPVersion(long p) {
        super(p);
    }


}
