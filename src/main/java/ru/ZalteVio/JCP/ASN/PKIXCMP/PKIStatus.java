/*
 * Wraps an ASN.1 INTEGER as a status code, with named constants for the values 0 to 6. decode and
 * encode pass straight through to the Asn1Integer base, so any integer value is accepted, not only
 * the listed ones.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;

import java.io.IOException;

public class PKIStatus extends Asn1Integer
{
    public static final int granted = 0;
    public static final int grantedWithMods = 1;
    public static final int rejection = 2;
    public static final int waiting = 3;
    public static final int revocationWarning = 4;
    public static final int revocationNotification = 5;
    public static final int keyUpdateWarning = 6;

    public PKIStatus()
    {
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        super.decode(asn1berdecodebuffer, flag, i);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        return super.encode(asn1berencodebuffer, flag);
    }

    /**
     * Sets the integer value directly, without checking it against the constants.
     */
    public PKIStatus(long l)
    {
        super(l);
    }
}
