/*
 * Encrypts and decrypts byte arrays with a 256-bit AES key held in AndroidKeyStore under a fixed
 * alias. Each encode or decode first runs prepare, which reloads the keystore, builds a fresh
 * cipher and generates the key if it is missing. It then runs initCipher for the mode; the
 * instance fields are valid only after prepare. Encoding pads input with CryptoUtils.padTo before
 * doFinal, and decoding removes the padding with CryptoUtils.trimPadding. Errors are logged
 * through Logger2 and reported as null or false.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * KeyGenParameterSpec and AES keys in AndroidKeyStore need API 23, and CryptoStoreFactory builds
 * this class only on SDK 23 and above.
 */
@TargetApi(23)
class CryptoStoreAes extends HardwareKeyCipher {
    private static final String LOG_TAG = "CryptoStoreAES";

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    protected CryptoStoreAes() {}

    /**
     * Unlike the biometric key, this one needs no user authentication, so encode and decode work
     * without a prompt. Randomized encryption is disabled so that the keystore accepts ECB mode.
     */
    private boolean createKey() {
        if (createKeyGenerator()) {
            try {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                        "MyDssHWKey",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);

                KeyGenParameterSpec spec = builder.build();
                keyGenerator.init(spec);

                keyGenerator.generateKey();
                return true;
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while generating new key", e);
            }
        } else {
            Logger2.logError(LOG_TAG, "Cannot get key generator, key was not generated");
        }

        return false;
    }

    /**
     * Matches the key's ECB and no-padding settings, so each doFinal input must be a multiple of
     * the 16-byte AES block.
     */
    private boolean createCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_NONE);
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting cipher", e);
        }

        return false;
    }

    /**
     * Requires keyStore to be loaded; a key is generated only on first use.
     */
    private boolean checkKey() {
        try {
            if (!keyStore.containsAlias("MyDssHWKey")) {
                return createKey();
            }
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting key", e);
        }

        return false;
    }

    private boolean createKeyGenerator() {
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting key generator", e);
        }

        return false;
    }

    private boolean loadKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting key store", e);
        }

        return false;
    }

    /**
     * Returns null for null input, for a failed prepare or init, or for any exception. An example
     * of the last case is input whose length is not a multiple of 16.
     */
    @Override
    protected byte[] decode(final byte[] dataToDecode) {
        if (null == dataToDecode) {
            Logger2.logError(LOG_TAG, "Data to be decoded is null, returning null");
        } else {
            try {
                if (prepare() && initCipher(Cipher.DECRYPT_MODE)) {
                    return CryptoUtils.trimPadding(cipher.doFinal(dataToDecode));
                } else {
                    Logger2.logError(LOG_TAG, "Cipher was not inited, decoding is not done");
                }
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while decoding data", e);
            }
        }

        return null;
    }

    /**
     * Returns true once deleteEntry completes. The next prepare regenerates the key, so earlier
     * ciphertext becomes undecodable.
     */
    @Override
    protected boolean deleteInvalidKey() {
        if (loadKeyStore()) {
            try {
                keyStore.deleteEntry("MyDssHWKey");
                return true;
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while deleting key", e);
            }
        } else {
            Logger2.logError(LOG_TAG, "Cannot get key store, invalid key was not deleted");
        }

        return false;
    }

    /**
     * A 32-aligned length is also a multiple of the 16-byte AES block, which the no-padding cipher
     * requires.
     */
    @Override
    protected byte[] encode(final byte[] dataToEncode) {
        if (null == dataToEncode) {
            Logger2.logError(LOG_TAG, "Data to be encoded is null, returning null");
        } else {
            try {
                if (prepare() && initCipher(Cipher.ENCRYPT_MODE)) {
                    // AES without padding needs block-aligned input
                    final byte[] paddedData = CryptoUtils.padTo(dataToEncode, 32);
                    return cipher.doFinal(paddedData);
                } else {
                    Logger2.logError(LOG_TAG, "Cipher was not inited, encoding is not done");
                }
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while encoding data", e);
            }
        }

        return null;
    }

    /**
     * The && chain short-circuits; checkKey reads the keyStore set by loadKeyStore, so the order
     * must stay as written.
     */
    @Override
    protected boolean prepare() {
        return loadKeyStore() && createCipher() && checkKey();
    }

    /**
     * If the stored entry is not a SecretKey, the cast fails and the raw Key is passed to
     * cipher.init, which accepts or rejects it. A missing alias yields a null key, which
     * cipher.init rejects, so the method returns false.
     */
    private boolean initEncodeCipher(int encodeMode)
    {
        try {
            try {
                SecretKey secretKey = (SecretKey) keyStore.getKey("MyDssHWKey", null);
                cipher.init(encodeMode, secretKey);
            } catch (ClassCastException cce) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Cannot cast key", cce);
                cipher.init(encodeMode, keyStore.getKey("MyDssHWKey", null));
            }
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing encode cipher", e);
        }
        return false;
    }

    /**
     * Same steps as initEncodeCipher, applied in decrypt mode.
     */
    private boolean initDecodeCipher(int encodeMode)
    {
        try {
            try {
                SecretKey secretKey = (SecretKey) keyStore.getKey("MyDssHWKey", null);
                cipher.init(encodeMode, secretKey);
            } catch (ClassCastException cce) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Cannot cast key", cce);
                cipher.init(encodeMode, keyStore.getKey("MyDssHWKey", null));
            }
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing decode cipher", e);
        }
        return false;
    }

    /**
     * Reloads the keystore before each init; a mode other than encrypt or decrypt returns false.
     */
    private boolean initCipher(int encodeMode) {
        try {
            keyStore.load(null);

            switch(encodeMode) {
                case Cipher.ENCRYPT_MODE:
                    return initEncodeCipher(encodeMode);

                case Cipher.DECRYPT_MODE:
                    return initDecodeCipher(encodeMode);
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing cipher", e);
        }
        return false;
    }
}
