/*
 * NULL parameters value, with all behaviour inherited from Asn1Null.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1Null;

/**
 * The ASN.1 type NULLParams
 * ASN.1:
 *  NULL
 */
public class NULLParams extends Asn1Null
{

    public NULLParams()
    {
    }
}
