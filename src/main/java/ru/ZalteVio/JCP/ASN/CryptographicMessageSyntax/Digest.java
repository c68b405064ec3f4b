/*
 * OCTET STRING that holds a digest value; encoding and decoding come from Asn1OctetString
 * unchanged.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1OctetString;

/**
 * The ASN.1 type Digest
 * ASN.1:
 *  OCTET STRING
 */
public class Digest extends Asn1OctetString
{

    public Digest()
    {
    }

    public Digest(byte[] data)
    {
        super(data);
    }
}
