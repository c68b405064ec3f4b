/*
 * OCTET STRING that carries encrypted content bytes; the byte-array constructor passes data to
 * Asn1OctetString.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1OctetString;

/**
 * The ASN.1 type EncryptedContent
 * ASN.1:
 *  OCTET STRING
 */
public class EncryptedContent extends Asn1OctetString
{

    public EncryptedContent()
    {
    }

    public EncryptedContent(byte[] data)
    {
        super(data);
    }
}
