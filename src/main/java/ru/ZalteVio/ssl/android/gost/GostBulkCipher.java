/*
 * Wraps one JCE Cipher from the configured encryption provider. The constructor sets it up once
 * for a direction, key and IV, and process then feeds it record data piece by piece.
 */
package ru.ZalteVio.ssl.android.gost;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.ZalteVio.ssl.android.BulkCipher;
import ru.ZalteVio.ssl.android.CipherParameters;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

/**
 * Шифр записей ГОСТ 28147-89 (гаммирование) провайдера шифрования JTLS.
 */
public class GostBulkCipher extends BulkCipher {

    private final Cipher cipher;

    public GostBulkCipher(CipherParameters params, String transformation, SecretKey key, byte[] iv, boolean encrypt)
        throws NoSuchAlgorithmException {
        super(params);
        // Every setup failure, from a missing provider to a bad key or IV, reaches the caller as
        // NoSuchAlgorithmException; one that already has that type is rethrown without wrapping.
        try {
            cipher = Cipher.getInstance(transformation, cpSSLConfig.getDefaultEncryptionSSLProvider());
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        } catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException(e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            if (e instanceof NoSuchAlgorithmException)
                throw (NoSuchAlgorithmException) e;
            throw new NoSuchAlgorithmException(e.getMessage(), e);
        }
    }

    public byte[] process(byte[] data, int offset, int length) throws GeneralSecurityException {
        // Uses update and never doFinal, so the cipher state carries on from one call to the next
        // instead of restarting at the IV.
        return cipher.update(data, offset, length);
    }
}
