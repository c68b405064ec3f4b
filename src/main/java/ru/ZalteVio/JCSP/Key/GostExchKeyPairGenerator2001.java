/*
 * Fixes the container key generator to the OID_19 key parameters under the provider name JCSP.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2001: ключ в контейнере.
 */
public class GostExchKeyPairGenerator2001 extends GostExchKeyPairGenerator {

    public GostExchKeyPairGenerator2001() {
        super(new AlgIdSpec(AlgIdSpec.OID_19), "JCSP");
    }
}
