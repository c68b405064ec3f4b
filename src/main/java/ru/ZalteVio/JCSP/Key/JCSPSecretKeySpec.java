/*
 * A GOST 28147-89 secret-key spec built either around an existing CSP key handle or from cipher
 * parameters with an exportability flag. It reports a fixed ALG_ID and clones by wrapping a clone
 * of its handle.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.KeyManagementException;

import ru.ZalteVio.JCP.params.CryptParamsInterface;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * Ключ ГОСТ 28147-89 в CSP.
 */
public class JCSPSecretKeySpec extends SecretKeySpec {

    /** ALG_ID ключа ГОСТ 28147-89. */
    public static final int CALG_G28147 = 0x661E;

    public JCSPSecretKeySpec(CryptKey key) {
        super(key);
    }

    public JCSPSecretKeySpec(CryptParamsInterface params, boolean exportable) throws KeyManagementException {
        super(params, exportable);
    }

    public int getAlgorithmIdentifier() {
        return CALG_G28147;
    }

    /**
     * The copy keeps this class, so getAlgorithmIdentifier on the clone still returns CALG_G28147.
     */
    public Object clone() throws CloneNotSupportedException {
        return new JCSPSecretKeySpec((CryptKey) keyHandle.clone());
    }
}
