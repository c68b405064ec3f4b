/*
 * Holds a CSP key handle as a TLS master key. Instances come only from getInstance, and clear
 * destroys the handle once.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * Мастер-ключ TLS, выработанный CSP из общего секрета.
 */
public class MasterKeySpec implements JCSPMasterKeyInterface {

    private CryptKey key;

    private MasterKeySpec(CryptKey key) {
        this.key = key;
    }

    public static JCSPMasterKeyInterface getInstance(CryptKey key) {
        return new MasterKeySpec(key);
    }

    public CryptKey getKeyHandle() {
        return key;
    }

    /**
     * After the first call key is null, so a repeated clear does nothing and getKeyHandle then
     * returns null.
     */
    public void clear() {
        if (key != null) {
            key.destroy();
            key = null;
        }
    }
}
