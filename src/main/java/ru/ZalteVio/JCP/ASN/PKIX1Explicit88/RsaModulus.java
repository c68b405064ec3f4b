/*
 * RSA modulus INTEGER backed by Asn1BigInteger; the BigInteger constructor passes its value
 * straight to the parent.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BigInteger;

import java.math.BigInteger;

/**
 * The ASN.1 type RsaModulus
 * ASN.1:
 *  INTEGER
 */
public class RsaModulus extends Asn1BigInteger
{

    public RsaModulus()
    {
    }

    public RsaModulus(BigInteger value)
    {
        super(value);
    }
}
