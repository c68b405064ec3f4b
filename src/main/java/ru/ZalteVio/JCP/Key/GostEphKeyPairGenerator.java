/*
 * Ties BcGostKeyPairGenerator to the AlgIdSpec.OID_98 parameter set and inherits all generation
 * behaviour.
 */
package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2001, эфемерный ключ обмена.
 */
public class GostEphKeyPairGenerator extends BcGostKeyPairGenerator {

    public GostEphKeyPairGenerator() {
        super(AlgIdSpec.OID_98);
    }
}
