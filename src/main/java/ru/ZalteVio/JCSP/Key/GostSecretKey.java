/*
 * Exposes a CSP-held GOST 28147-89 key as a JCA SecretKey. No format or encoded bytes are ever
 * returned, so the raw key never leaves the CSP through this class, and clear hands disposal to
 * the wrapped spec.
 */
package ru.ZalteVio.JCSP.Key;

import javax.crypto.SecretKey;

import ru.ZalteVio.JCP.Key.KeyInterface;

/**
 * Симметричный ключ ГОСТ 28147-89 провайдера JCSP (материал ключа хранится в CSP).
 */
public class GostSecretKey implements SecretKey, JCSPSpecKey {

    private final SecretKeySpec spec;

    public GostSecretKey(SecretKeySpec spec) {
        this.spec = spec;
    }

    public KeyInterface getSpec() {
        return spec;
    }

    public String getAlgorithm() {
        return "GOST28147";
    }

    public String getFormat() {
        return null;
    }

    /** Ключ CSP не экспортируется в открытом виде. */
    public byte[] getEncoded() {
        return null;
    }

    public int getKeySize() {
        // Fixed at 256 whatever the spec holds.
        return 256;
    }

    public void clear() {
        spec.clear();
    }
}
