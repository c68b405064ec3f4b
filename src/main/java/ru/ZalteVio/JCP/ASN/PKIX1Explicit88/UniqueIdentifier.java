package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BitString;

/**
 * The ASN.1 type UniqueIdentifier
 * ASN.1:
 *  BIT STRING
 */
public class UniqueIdentifier extends Asn1BitString
{

    public UniqueIdentifier()
    {
    }
}
