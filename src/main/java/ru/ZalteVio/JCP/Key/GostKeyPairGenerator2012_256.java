package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (256), ключ подписи.
 */
public class GostKeyPairGenerator2012_256 extends BcGostKeyPairGenerator {

    public GostKeyPairGenerator2012_256() {
        super(AlgIdSpec.OID_PARAMS_SIG_2012_256);
    }
}
