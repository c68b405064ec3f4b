/*
 * CMS version number as an INTEGER. All encoding comes from Asn1Integer, and this class adds no
 * check that the value is one of the named values 0 to 4.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1Integer;

/**
 * The ASN.1 type CMSVersion
 * ASN.1:
 *  INTEGER { v0(0), v1(1), v2(2), v3(3), v4(4) }
 */
public class CMSVersion extends Asn1Integer
{

    public CMSVersion()
    {
    }

    public CMSVersion(long value)
    {
        super(value);
    }
}
