package ru.ZalteVio.JCP.params;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Идентификатор алгоритма ключа RSA.
 */
public class AlgIdSpecRSA implements AlgIdInterface, AlgorithmParameterSpec {

    public static final String OID_RSA = "1.2.840.113549.1.1.1";

    private final OID oid;

    public AlgIdSpecRSA(String oid) {
        this.oid = new OID(oid);
    }

    public AlgIdSpecRSA(OID oid) {
        this.oid = oid;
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

    public Object getDecoded() {
        return null;
    }

    public String toString() {
        return oid.toString();
    }
}
