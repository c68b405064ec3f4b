/*
 * AlgorithmIdentifier under the CMS digest-algorithm name, with no fields or behaviour beyond the
 * parent's.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

/**
 * The ASN.1 type DigestAlgorithmIdentifier
 * ASN.1:
 *  AlgorithmIdentifier
 */
public class DigestAlgorithmIdentifier extends AlgorithmIdentifier
{

    public DigestAlgorithmIdentifier()
    {
    }
}
