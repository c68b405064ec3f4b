package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.KeyInterface;
import ru.ZalteVio.JCP.Key.PrivateKeyInterface;
import ru.ZalteVio.JCP.Sign.SignValue;
import ru.ZalteVio.JCP.params.OID;

/**
 * Закрытый ключ в контейнере CSP.
 */
public interface JCSPPrivateKeyInterface extends PrivateKeyInterface {

    /** Открытый ключ пары. */
    KeyInterface generatePublic() throws InvalidKeySpecException, InvalidKeyException;

    /** Подписать значение хэша алгоритма digestOid. */
    SignValue signature(byte[] digest, OID digestOid) throws SignatureException, InvalidKeyException;
}
