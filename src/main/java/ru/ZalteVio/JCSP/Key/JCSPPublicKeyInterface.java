package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.SignatureException;

import ru.ZalteVio.JCP.Key.PublicKeyInterface;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.Sign.GostSignature;

/**
 * Открытый ключ CSP.
 */
public interface JCSPPublicKeyInterface extends PublicKeyInterface {

    /** Ключ получен из доверенного источника (сертификата). */
    boolean isTrusted();

    /** Проверить подпись значения хэша алгоритма digestOid. */
    boolean verifySignature(GostSignature signature, byte[] digest, OID digestOid)
        throws SignatureException, InvalidKeyException;

    /** Значение ключа. */
    byte[] encode();
}
