/*
 * Serial number INTEGER that adds nothing to Asn1BigInteger, which does all decoding and encoding.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BigInteger;

/**
 * The ASN.1 type CertificateSerialNumber
 * ASN.1:
 *  INTEGER
 */
public class CertificateSerialNumber extends Asn1BigInteger
{

    public CertificateSerialNumber()
    {
    }
}
