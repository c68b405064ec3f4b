package ru.ZalteVio.JCP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2001, ключ подписи.
 */
public class GostKeyPairGenerator extends BcGostKeyPairGenerator {

    public GostKeyPairGenerator() {
        super(AlgIdSpec.OID_19);
    }
}
