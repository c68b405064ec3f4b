/*
 * BIT STRING type with only a default constructor; everything else comes from Asn1BitString.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BitString;

/**
 * The ASN.1 type ENCRYPTED_HASH
 * ASN.1:
 *  ENCRYPTED-HASH ::= BIT STRING
 */
public class ENCRYPTED_HASH extends Asn1BitString
{

    public ENCRYPTED_HASH()
    {
    }
}
