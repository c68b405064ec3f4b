/*
 * Stores one OID and bases equals, hashCode and toString on it. As a result, a curve spec and a
 * digest spec with the same OID compare equal.
 */
package ru.ZalteVio.JCP.params;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Параметры, заданные OID (общая часть наборов хэширования, шифрования и кривых).
 */
public class ParamsSpec implements ParamsInterface, AlgorithmParameterSpec {

    private final OID oid;

    protected ParamsSpec(OID oid) {
        this.oid = oid;
    }

    public OID getOID() {
        return oid;
    }

    public boolean equals(Object o) {
        return o instanceof ParamsSpec && oid.equals(((ParamsSpec) o).oid);
    }

    public int hashCode() {
        return oid.hashCode();
    }

    public String toString() {
        return oid.toString();
    }
}
