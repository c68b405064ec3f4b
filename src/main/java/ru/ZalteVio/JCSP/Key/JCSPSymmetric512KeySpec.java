/*
 * A secret-key spec over an existing CSP key handle that adds nothing to its base class.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * Симметричный ключ 512 бит (ключ HMAC/PRF TLS) в CSP.
 */
public class JCSPSymmetric512KeySpec extends AbstractSecretKey {

    public JCSPSymmetric512KeySpec(CryptKey key) {
        super(key);
    }
}
