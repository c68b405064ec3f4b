/*
 * Wraps a curve parameter set OID and lists the known ones: the CryptoPro signing and exchange
 * sets and the tc26 256 and 512 sets. AlgIdSpec.defaultSign picks from CryptoPro_A, CryptoPro_XchA
 * and tc26_512_A. Unlike its sibling classes, it has no no-argument getInstance.
 */
package ru.ZalteVio.JCP.params;

/**
 * Параметры эллиптической кривой ГОСТ Р 34.10-2001/2012.
 */
public class EllipticParamsSpec extends ParamsSpec implements EllipticParamsInterface {

    public static final OID OID_CryptoPro_A = new OID("1.2.643.2.2.35.1");
    public static final OID OID_CryptoPro_B = new OID("1.2.643.2.2.35.2");
    public static final OID OID_CryptoPro_C = new OID("1.2.643.2.2.35.3");
    public static final OID OID_CryptoPro_XchA = new OID("1.2.643.2.2.36.0");
    public static final OID OID_CryptoPro_XchB = new OID("1.2.643.2.2.36.1");
    public static final OID OID_tc26_256_A = new OID("1.2.643.7.1.2.1.1.1");
    public static final OID OID_tc26_512_A = new OID("1.2.643.7.1.2.1.2.1");
    public static final OID OID_tc26_512_B = new OID("1.2.643.7.1.2.1.2.2");
    public static final OID OID_tc26_512_C = new OID("1.2.643.7.1.2.1.2.3");

    public EllipticParamsSpec(OID oid) {
        super(oid);
    }

    /**
     * Accepts any OID; nothing ties it to the constants.
     */
    public static EllipticParamsInterface getInstance(OID oid) {
        return new EllipticParamsSpec(oid);
    }
}
