/*
 * AlgorithmIdentifier under the CMS content-encryption name; it adds nothing, so decoding and
 * encoding are the parent's.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

/**
 * The ASN.1 type ContentEncryptionAlgorithmIdentifier
 * ASN.1:
 *  AlgorithmIdentifier
 */
public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier
{

    public ContentEncryptionAlgorithmIdentifier()
    {
    }
}
