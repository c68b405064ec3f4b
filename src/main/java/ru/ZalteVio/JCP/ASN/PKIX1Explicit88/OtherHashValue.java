/*
 * Hash OCTET STRING. The byte-array constructor hands its data to Asn1OctetString, which does all
 * the encoding.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1OctetString;

/**
 * The ASN.1 type OtherHashValue
 * ASN.1:
 *  OCTET STRING
 */
public class OtherHashValue extends Asn1OctetString
{

    public OtherHashValue()
    {
    }

    public OtherHashValue(byte[] data)
    {
        super(data);
    }
}
