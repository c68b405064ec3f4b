/*
 * Keeps one AES key in the Android keystore under a fixed alias and hands out a Cipher wrapped in
 * a BiometricPrompt.CryptoObject, so that a biometric prompt can unlock the key. The key requires
 * user authentication. getCryptoObject first runs isReady, which loads the keystore, creates the
 * cipher and generates the key if the alias is absent. It then runs initCipher for the requested
 * mode. Every method shares the static keyStore, keyGenerator and cipher fields, so isReady must
 * succeed before any init method touches them. Most failures are printed and turned into false or
 * null. mergeArrays and truncateArray reshape byte arrays around the cipher.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Класс для надежного хранения и получения PIN кода с помощью BioMetric API в Android. Для
 * возможности использовать необходимо реализовать свой кастомный Callback для BioMetric. Пример
 * использования:
 *
 * // Prompt appears when user clicks "Log in".
 * // Executes the authentication initiated above.
 * biometricPrompt.authenticate(promptInfo, BiometricKeyHelper.getCryptoObject(Cipher.ENCRYPT_MODE));
 */
final class BiometricKeyHelper {

    /**
     * Static state shared by all methods; loadKeyStore, createKeyGenerator and createCipher
     * reassign these fields on each isReady call.
     */
    private static KeyStore keyStore;
    private static KeyGenerator keyGenerator;
    private static Cipher cipher;

    /**
     * Does nothing if the keystore cannot be loaded; once the entry is gone, the next checkKey
     * generates a fresh key.
     */
    protected static void deleteKey() {
        if (loadKeyStore()) {
            try {
                keyStore.deleteEntry("key_for_pin");
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setUserAuthenticationRequired(true) makes the key usable only after the user authenticates,
     * which is why the cipher travels inside a CryptoObject.
     * setRandomizedEncryptionRequired(false) lets the keystore accept encryption in ECB mode,
     * which uses no IV.
     */
    private static boolean createKey() {
        if (createKeyGenerator()) {
            try {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                        "key_for_pin",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setRandomizedEncryptionRequired(false)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);

                KeyGenParameterSpec spec = builder.build();
                // init must come before generateKey. generateKey stores the key under the alias as
                // a side effect, so its return value is not needed.
                keyGenerator.init(spec);

                keyGenerator.generateKey();
                return true;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The transformation must match the key's block mode and padding, or cipher.init rejects the
     * key. With no padding, input must be a multiple of the 16-byte AES block.
     */
    private static boolean createCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_NONE);
            return true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Requires keyStore to be loaded. A key is generated only when the alias is missing, so an
     * existing key is reused.
     */
    private static boolean checkKey() {
        try {
            if (!keyStore.containsAlias("key_for_pin")) {
                return createKey();
            }
            return true;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean createKeyGenerator() {
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            return true;
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * load(null) must run before the AndroidKeyStore can be queried.
     */
    private static boolean loadKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return true;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The && chain short-circuits in order; checkKey reads keyStore, so it must come after
     * loadKeyStore.
     */
    protected static boolean isReady() {
        return loadKeyStore() && createCipher() && checkKey();
    }

    /**
     * Used for encrypt mode. Android raises KeyPermanentlyInvalidatedException for an
     * authentication-bound key that can no longer be used; here the key is deleted, regenerated
     * and the cipher initialised again. The other listed errors are wrapped in a RuntimeException,
     * which initCipher does not catch, so they propagate out of getCryptoObject.
     */
    private static void initCipherWithKey(int encodeMode) throws KeyStoreException, InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            SecretKey secretKey = (SecretKey) keyStore.getKey("key_for_pin", null);
            cipher.init(encodeMode, secretKey);
        } catch (KeyPermanentlyInvalidatedException e) {
            e.printStackTrace();
            reinitCipher(encodeMode);
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException
                | InvalidKeyException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Used for decrypt mode and has no recovery. KeyPermanentlyInvalidatedException, a subclass of
     * InvalidKeyException, reaches initCipher, which deletes the key and returns false.
     */
    private static void initCipherForEncode(int decodeMode) throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, InvalidKeyException {
        SecretKey secretKey = (SecretKey) keyStore.getKey("key_for_pin", null);
        cipher.init(decodeMode, secretKey);
    }

    /**
     * checkKey finds the alias absent after deleteKey and so generates a new key before the cipher
     * is initialised with it.
     */
    protected static void reinitCipher(int encodeMode) throws KeyStoreException, InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        deleteKey();
        checkKey();
        initCipherWithKey(encodeMode);
    }

    /**
     * Returns null when preparation or initialisation fails, so callers must check for null. Every
     * returned CryptoObject wraps the same static cipher instance.
     */
    protected static BiometricPrompt.CryptoObject getCryptoObject(int mode) {
        if (isReady() && initCipher(mode)) {
            return new BiometricPrompt.CryptoObject(cipher);
        }

        return null;
    }

    /**
     * The result has outputArray's length: the whole of sourceArray, followed by the first (output
     * − source) bytes of outputArray. Example: output 16 bytes and source 5 bytes give difference
     * 11 and a 16-byte result of the 5 source bytes plus output[0..10]. A source longer than the
     * output makes arraycopy throw.
     */
    protected static byte[] mergeArrays(byte[] outputArray, byte[] sourceArray) {
        int difference = outputArray.length - sourceArray.length;
        byte[] newOutputArray = new byte[sourceArray.length + difference];
        System.arraycopy(sourceArray, 0, newOutputArray, 0, sourceArray.length);
        System.arraycopy(outputArray, 0, newOutputArray, sourceArray.length, difference);
        return newOutputArray;
    }

    /**
     * Keeps the first sourceArray.length − (outputArray.length − sourceLength) bytes of
     * sourceArray. Example: output 16, sourceLength 5 and source 16 give difference 11 and a
     * 5-byte result.
     */
    protected static byte[] truncateArray(byte[] outputArray, byte[] sourceArray,
                                          final int sourceLength) {
        int difference = outputArray.length - sourceLength;
        byte[] newOutputArray = new byte[sourceArray.length - difference];
        System.arraycopy(sourceArray, 0, newOutputArray, 0, newOutputArray.length);
        return newOutputArray;
    }

    /**
     * Reloads the keystore before each init. Only ENCRYPT_MODE and DECRYPT_MODE return true; any
     * other mode falls through to false.
     */
    private static boolean initCipher(int mode) {
        try {
            keyStore.load(null);

            switch (mode) {
                case Cipher.ENCRYPT_MODE:
                    initCipherWithKey(mode);
                    return true;

                case Cipher.DECRYPT_MODE:
                    initCipherForEncode(mode);
                    return true;
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // Deleting the key makes the next isReady generate a new one; data encrypted with the
            // old key can no longer be decrypted.
            deleteKey();
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException |
                IOException | NoSuchAlgorithmException | InvalidKeyException |
                InvalidKeySpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return false;
    }
}
