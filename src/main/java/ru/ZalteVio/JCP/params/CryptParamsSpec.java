/*
 * Names the GOST 28147-89 parameter sets by OID. getInstance wraps either the given OID or, with
 * no argument, the CryptoPro A set, which is the same default AlgIdSpec uses for its crypt field.
 * Equality and hashing come from ParamsSpec and depend on the OID alone.
 */
package ru.ZalteVio.JCP.params;

/**
 * Параметры шифрования ГОСТ 28147-89.
 */
public class CryptParamsSpec extends ParamsSpec implements CryptParamsInterface {

    public static final OID OID_Gost28147_89_CryptoPro_A_ParamSet = new OID("1.2.643.2.2.31.1");
    public static final OID OID_Gost28147_89_CryptoPro_B_ParamSet = new OID("1.2.643.2.2.31.2");
    public static final OID OID_Gost28147_89_CryptoPro_C_ParamSet = new OID("1.2.643.2.2.31.3");
    public static final OID OID_Gost28147_89_CryptoPro_D_ParamSet = new OID("1.2.643.2.2.31.4");
    public static final OID OID_Gost28147_89_Rosstandart_TC26_Z_ParamSet = new OID("1.2.643.7.1.2.5.1.1");

    public CryptParamsSpec(OID oid) {
        super(oid);
    }

    /** Набор по умолчанию («КриптоПро A»). */
    public static CryptParamsInterface getInstance() {
        return new CryptParamsSpec(OID_Gost28147_89_CryptoPro_A_ParamSet);
    }

    public static CryptParamsInterface getInstance(OID oid) {
        return new CryptParamsSpec(oid);
    }
}
