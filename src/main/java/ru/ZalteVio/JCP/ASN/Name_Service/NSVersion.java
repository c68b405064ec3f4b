/*
 * Wraps a BER INTEGER used as a version number, passing decode and encode straight to Asn1Integer.
 * The only additions are the type name and the constant v1.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;

import java.io.IOException;

public class NSVersion extends Asn1Integer
{

    public NSVersion()
    {
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implictLen)
        throws Asn1Exception, IOException
    {
        super.decode(asn1berdecodebuffer, explicit, implictLen);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        return super.encode(asn1berencodebuffer, explicit);
    }

    public NSVersion(long _value)
    {
        super(_value);
    }

    /**
     * The one named version value; this class itself makes no range check, so other integers are
     * not rejected here.
     */
    public static final int v1 = 1;
}
