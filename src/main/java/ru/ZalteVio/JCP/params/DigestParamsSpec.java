/*
 * Wraps a hash parameter set OID. The no-argument getInstance returns HashVerbaO, the 34.11-94
 * set, whereas AlgIdSpec picks a 2012 hash for 2012 keys. Equality and hashing come from
 * ParamsSpec and use only the OID.
 */
package ru.ZalteVio.JCP.params;

/**
 * Параметры хэширования.
 */
public class DigestParamsSpec extends ParamsSpec implements DigestParamsInterface {

    /** Набор параметров ГОСТ Р 34.11-94 (узел замены «КриптоПро»). */
    public static final OID OID_HashVerbaO = new OID("1.2.643.2.2.30.1");
    /** Тестовый набор ГОСТ Р 34.11-94. */
    public static final OID OID_HashTest = new OID("1.2.643.2.2.30.0");
    /** ГОСТ Р 34.11-2012 (256). */
    public static final OID OID_HashGost2012_256 = new OID("1.2.643.7.1.1.2.2");
    /** ГОСТ Р 34.11-2012 (512). */
    public static final OID OID_HashGost2012_512 = new OID("1.2.643.7.1.1.2.3");

    public DigestParamsSpec(OID oid) {
        super(oid);
    }

    public static DigestParamsInterface getInstance() {
        return new DigestParamsSpec(OID_HashVerbaO);
    }

    /**
     * Nothing checks that the OID is one of the constants above.
     */
    public static DigestParamsInterface getInstance(OID oid) {
        return new DigestParamsSpec(oid);
    }
}
