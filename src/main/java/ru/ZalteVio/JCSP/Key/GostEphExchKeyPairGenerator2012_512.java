/*
 * Fixes the ephemeral exchange generator to the 2012 512-bit exchange parameter OID under the
 * provider name JCSP.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (512): эфемерный ключ обмена.
 */
public class GostEphExchKeyPairGenerator2012_512 extends GostEphExchKeyPairGenerator {

    public GostEphExchKeyPairGenerator2012_512() {
        super(new AlgIdSpec(AlgIdSpec.OID_PARAMS_EXC_2012_512), "JCSP");
    }
}
