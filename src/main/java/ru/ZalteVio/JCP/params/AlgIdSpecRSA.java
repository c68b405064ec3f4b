/*
 * Carries only an RSA algorithm OID with no GOST parameter sets. The three parameter getters
 * therefore return null, and getDecoded builds an AlgorithmIdentifier with an explicit NULL
 * parameter.
 */
package ru.ZalteVio.JCP.params;

import java.security.spec.AlgorithmParameterSpec;


import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.NULLParams;

/**
 * Идентификатор алгоритма ключа RSA.
 */
public class AlgIdSpecRSA implements AlgIdInterface, AlgorithmParameterSpec {

    /**
     * Kept in dotted string form, unlike the OID constants of AlgIdSpec; pass it to the String
     * constructor.
     */
    public static final String OID_RSA = "1.2.840.113549.1.1.1";

    private final OID oid;

    public AlgIdSpecRSA(String oid) {
        this.oid = new OID(oid);
    }

    /**
     * Stores the given reference without a null check.
     */
    public AlgIdSpecRSA(OID oid) {
        this.oid = oid;
    }

    /** Из ASN.1-идентификатора алгоритма. */
    public AlgIdSpecRSA(AlgorithmIdentifier algId) {
        this.oid = new OID(algId.algorithm.value);
    }

    public OID getOID() {
        return oid;
    }

    public ParamsInterface getSignParams() {
        return null;
    }

    public ParamsInterface getDigestParams() {
        return null;
    }

    public ParamsInterface getCryptParams() {
        return null;
    }

    /** AlgorithmIdentifier (OID и параметр NULL). */
    public Object getDecoded() {
        // A new ASN.1 object is built on each call from the OID's integer array.
        return new AlgorithmIdentifier(oid.value, new NULLParams());
    }

    public String toString() {
        return oid.toString();
    }
}
