/*
 * Failure-flag BIT STRING inheriting all behaviour from Asn1BitString; no constants name the bits,
 * so positions 0 to 9 go by number.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BitString;

/**
 * The ASN.1 type PKIFailureInfo
 * ASN.1:
 *  BIT STRING {
 *          badAlg (0), badMessageCheck (1), badRequest (2), badTime (3), badCertId (4),
 *          badDataFormat (5), wrongAuthority (6), incorrectData (7), missingTimeStamp (8), badPOP (9) }
 */
public class PKIFailureInfo extends Asn1BitString
{

    public PKIFailureInfo()
    {
    }
}
