/*
 * The no-argument constructor binds BcGostKeyPairGenerator to AlgIdSpec.OID_PARAMS_EXC_2012_256,
 * and everything else is inherited.
 */
package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (256), эфемерный ключ обмена.
 */
public class GostEphKeyPairGenerator2012_256 extends BcGostKeyPairGenerator {

    public GostEphKeyPairGenerator2012_256() {
        super(AlgIdSpec.OID_PARAMS_EXC_2012_256);
    }
}
