/*
 * Concrete key spec that adds nothing to AbstractKeySpec; all container, signing and cleanup logic
 * is inherited.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdInterface;

/**
 * Закрытый ключ обмена (согласования, также подписи) в CSP.
 */
public class ExchPrivateKeySpec extends AbstractKeySpec {

    public ExchPrivateKeySpec(AlgIdInterface params, boolean exportable, boolean dhAllowed) {
        super(params, exportable, dhAllowed);
    }
}
