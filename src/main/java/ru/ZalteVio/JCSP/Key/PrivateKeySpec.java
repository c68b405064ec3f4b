/*
 * A private-key spec that passes its algorithm parameters and its exportable and DH flags straight
 * to its base class.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdInterface;

/**
 * Закрытый ключ подписи в CSP.
 */
public class PrivateKeySpec extends AbstractKeySpec {

    public PrivateKeySpec(AlgIdInterface params, boolean exportable, boolean dhAllowed) {
        super(params, exportable, dhAllowed);
    }
}
