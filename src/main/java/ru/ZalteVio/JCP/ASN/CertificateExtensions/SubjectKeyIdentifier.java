/*
 * OCTET STRING key identifier that gets all BER decoding and encoding from Asn1OctetString; the
 * second constructor passes data to it.
 */
package ru.ZalteVio.JCP.ASN.CertificateExtensions;

import com.solnero.asn1j.runtime.Asn1OctetString;

/**
 * The ASN.1 type SubjectKeyIdentifier
 * ASN.1:
 *  KeyIdentifier ::= OCTET STRING
 */
public class SubjectKeyIdentifier extends Asn1OctetString
{

    public SubjectKeyIdentifier()
    {
    }

    public SubjectKeyIdentifier(byte[] data)
    {
        super(data);
    }
}
