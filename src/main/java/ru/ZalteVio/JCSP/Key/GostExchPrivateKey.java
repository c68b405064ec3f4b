/*
 * Wraps an AbstractKeySpec as an exchange private key and passes it unchanged to GostPrivateKey.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.spec.InvalidKeySpecException;

/**
 * Закрытый ключ обмена ГОСТ в CSP.
 */
public class GostExchPrivateKey extends GostPrivateKey {

    public GostExchPrivateKey(AbstractKeySpec spec) throws InvalidKeySpecException {
        super(spec);
    }
}
