package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (512), ключ подписи.
 */
public class GostKeyPairGenerator2012_512 extends BcGostKeyPairGenerator {

    public GostKeyPairGenerator2012_512() {
        super(AlgIdSpec.OID_PARAMS_SIG_2012_512);
    }
}
