/*
 * Object identifier naming a CMS content type; the int array constructor hands its arcs to
 * Asn1ObjectIdentifier.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;

/**
 * The ASN.1 type ContentType
 * ASN.1:
 *  OBJECT IDENTIFIER
 */
public class ContentType extends Asn1ObjectIdentifier
{

    public ContentType()
    {
    }

    public ContentType(int[] value)
    {
        super(value);
    }
}
