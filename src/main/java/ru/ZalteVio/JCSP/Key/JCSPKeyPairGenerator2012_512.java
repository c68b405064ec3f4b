/*
 * Binds the JCSP key-pair generator to the 512-bit GOST R 34.10-2012 signature parameters under
 * the provider name JCSP.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2012 (512): ключ подписи без контейнера.
 */
public class JCSPKeyPairGenerator2012_512 extends JCSPKeyPairGenerator {

    public JCSPKeyPairGenerator2012_512() {
        super(new AlgIdSpec(AlgIdSpec.OID_PARAMS_SIG_2012_512), "JCSP");
    }
}
