/*
 * Contract for a CSP key that derives new secret keys from a blob. The key carries an ALG_ID and a
 * settable key type, and a change of type can be refused.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Ключ CSP, от которого вырабатываются (диверсифицируются) новые ключи.
 */
public interface JCSPDiversKeyInterface {

    int getAlgorithmIdentifier();

    SecretKey diversKeyByBlob(byte[] compiledRawData, int algId, int keyUsage);

    int getKeyType();

    void setKeyType(int keyType) throws InvalidKeyException;
}
