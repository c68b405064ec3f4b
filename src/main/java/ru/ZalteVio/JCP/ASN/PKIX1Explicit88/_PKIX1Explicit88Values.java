package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;

/**
 * Values of the PKIX1Explicit88 module: the tables that constrain the open types of
 * AlgorithmIdentifier (parameters) and Attribute (values). An identifier that is not listed
 * leaves its open type undecoded.
 */
public class _PKIX1Explicit88Values
{

    /** Algorithms whose parameters have a type of their own. */
    public static final ALGORITHM_ID SupportedAlgorithms[] = {
        // id-GostR3411-94-with-GostR3410-2001
        new ALGORITHM_ID(new Asn1ObjectIdentifier(new int[] {1, 2, 643, 2, 2, 3}),
                         new _gost94WithGostR34102001Sign_Type()),
        // id-tc26-gost3410-12-512
        new ALGORITHM_ID(new Asn1ObjectIdentifier(new int[] {1, 2, 643, 7, 1, 1, 1, 2}),
                         new _gost2012_512_PubKey_Type())
    };

    /** Attribute types of X.520 whose values have a type of their own. */
    public static final ATTRIBUTE_CLASS SupportedAttributes[] = {
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 3}), new _commonName_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 4}), new _surname_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 7}), new _localityName_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 8}), new _stateOrProvinceName_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 10}), new _organizationName_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 11}), new _organizationalUnitName_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 12}), new _title_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 43}), new _initials_Type()),
        new ATTRIBUTE_CLASS(new Asn1ObjectIdentifier(new int[] {2, 5, 4, 44}), new _generationQualifier_Type())
    };
}
