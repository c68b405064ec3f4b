/*
 * Fixes the container key generator to the 2012 256-bit signature parameter OID, which keyAlgId
 * maps to CALG_GR3410_12_256.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (256): ключ в контейнере (NameAlgIdSpec, PasswordParamsSpec).
 */
public class GostExchKeyPairGenerator2012_256 extends GostExchKeyPairGenerator {

    public GostExchKeyPairGenerator2012_256() {
        super(new AlgIdSpec(AlgIdSpec.OID_PARAMS_SIG_2012_256), "JCSP");
    }
}
