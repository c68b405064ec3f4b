/*
 * Builds the table that ties each supported content-type object identifier to an empty instance of
 * the type its content holds: a plain octet string, DigestedData or EncryptedData.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OctetString;

/**
 * Values of the CryptographicMessageSyntax module: the table that constrains the content of
 * ContentInfo. A content type that is not listed leaves the content undecoded.
 */
public class _CryptographicMessageSyntaxValues
{

    /**
     * Each entry holds one instance, built once when the class loads and reachable by every reader
     * of this public static array.
     */
    public static final CONTENT_TYPE SupportedContentTypes[] = {
        // id-data
        new CONTENT_TYPE(new Asn1ObjectIdentifier(new int[] {1, 2, 840, 113549, 1, 7, 1}),
                         new Asn1OctetString()),
        // id-digestedData
        new CONTENT_TYPE(new Asn1ObjectIdentifier(new int[] {1, 2, 840, 113549, 1, 7, 5}),
                         new DigestedData()),
        // id-encryptedData
        new CONTENT_TYPE(new Asn1ObjectIdentifier(new int[] {1, 2, 840, 113549, 1, 7, 6}),
                         new EncryptedData())
    };
}
