/*
 * Encrypts with the public key and decrypts with the private key of a 2048-bit RSA key pair kept
 * in AndroidKeyStore under a fixed alias, using RSA/ECB/PKCS1Padding. Each encode or decode runs
 * prepare, which loads the keystore, gets the cipher and generates the key pair if the alias is
 * absent. It then runs initCipher, and all of these share the instance fields. Data passes through
 * CipherOutputStream and CipherInputStream, so the cipher's final step runs when the stream is
 * closed or reaches its end. One PKCS#1 block of a 2048-bit key carries at most 245 bytes of
 * plaintext. Errors are logged and returned as null or false.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

class CryptoStoreRsa extends HardwareKeyCipher {
    private static final String LOG_TAG = "CryptoStoreRSA";

    /**
     * Needed only by KeyPairGeneratorSpec.Builder when a key pair must be generated.
     * CryptoStoreFactory passes null if its first call is encode or decode.
     */
    private final Context context;
    private KeyStore keyStore;
    private KeyPairGenerator keyPairGenerator;
    private Cipher cipher;

    @TargetApi(18)
    protected CryptoStoreRsa(Context context) {
        this.context = context;
    }

    /**
     * KeyPairGeneratorSpec needs a self-signed certificate description: subject, serial number 1,
     * and validity from now until 30 years ahead. The public key is later read back from that
     * certificate.
     */
    @TargetApi(18)
    private boolean createKeyPair() {
        if (createKeyPairGenerator()) {
            try {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("MyDssHWKey")
                        .setSubject(new X500Principal("CN=MyDss, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setKeySize(2048)
                        .build();
                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
                Logger2.logInfo(LOG_TAG, "new RSA key has been generated");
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
     * The provider is named explicitly; if it is absent, getInstance throws and the method returns
     * false.
     */
    @TargetApi(18)
    private boolean createCipher() {
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting cipher", e);
        }

        return false;
    }

    @TargetApi(18)
    private boolean checkKey() {
        try {
            // Short-circuit: a key pair is generated only when the alias is missing.
            boolean exist = keyStore.containsAlias("MyDssHWKey") || createKeyPair();
            Logger2.logInfo(LOG_TAG, "getKey::exist = " + exist);
            return exist;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting key", e);
        }

        return false;
    }

    @TargetApi(18)
    private boolean createKeyPairGenerator() {
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while getting key generator", e);
        }

        return false;
    }

    @TargetApi(18)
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
     * Decrypts by reading the CipherInputStream byte by byte into a list and then copying it into
     * an array. Returns null for null input, a failed prepare or init, or any exception while
     * reading.
     */
    @Override
    protected byte[] decode(final byte[] dataToDecode) {
        if (null == dataToDecode) {
            Logger2.logError(LOG_TAG, "Data to be decoded is null, returning null");
        } else {
            try {
                if (prepare() && initCipher(Cipher.DECRYPT_MODE)) {
                    CipherInputStream cipherInputStream = new CipherInputStream(
                            new ByteArrayInputStream(dataToDecode), cipher);
                    ArrayList<Byte> values = new ArrayList<>();
                    int nextByte;

                    // read returns -1 only after the cipher's final block has been processed, so
                    // the loop collects the whole plaintext.
                    while ((nextByte = cipherInputStream.read()) != -1) {
                        values.add((byte)nextByte);
                    }

                    byte[] bytes = new byte[values.size()];
                    for(int i = 0; i < bytes.length; i++) {
                        bytes[i] = values.get(i);
                    }
                    cipherInputStream.close();

                    return bytes;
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
     * Returns true once deleteEntry completes. The next prepare generates a new key pair, so
     * earlier ciphertext becomes undecodable.
     */
    @Override
    protected boolean deleteInvalidKey() {
        Logger2.logInfo(LOG_TAG, "deleteInvalidKey");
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
     * Returns null for null input, a failed prepare or init, or any exception.
     */
    @Override
    protected byte[] encode(final byte[] dataToEncode) {
        if (null == dataToEncode) {
            Logger2.logError(LOG_TAG, "Data to be encoded is null, returning null");
        } else {
            try {
                if (prepare() && initCipher(Cipher.ENCRYPT_MODE)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(
                            outputStream, cipher);
                    cipherOutputStream.write(dataToEncode);
                    // close runs the cipher's final step, which writes the ciphertext (256 bytes
                    // for a 2048-bit key). It must come before toByteArray, or the output would be
                    // empty.
                    cipherOutputStream.close();
                    return outputStream.toByteArray();
                } else {
                    Logger2.logError(LOG_TAG, "Cipher was not inited, encoding is not done");
                }
            } catch (Exception e) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while encoding data", e);
            }
        }

        return null;
    }

    @Override
    protected boolean prepare() {
        // The && chain short-circuits; checkKey needs the keyStore loaded by loadKeyStore.
        return loadKeyStore() && createCipher() && checkKey();
    }

    @TargetApi(18)
    private boolean initDecodeCipher(int mode) {
        try {
            // getEntry returns null for a missing alias; the dereference below then throws, and
            // the outer catch returns false.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("MyDssHWKey", null);
            try {
                RSAPrivateKey privateKey = (RSAPrivateKey)privateKeyEntry.getPrivateKey();
                cipher.init(mode, privateKey);
            } catch (ClassCastException cce) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Cannot cast RSA private key", cce);
                cipher.init(mode, privateKeyEntry.getPrivateKey());
            }
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing decode cipher", e);
        }

        return false;
    }

    @TargetApi(18)
    private boolean initEncodeCipher(int mode) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("MyDssHWKey", null);
            try {
                // The public key comes from the entry's certificate, so encryption never touches
                // the private key.
                RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
                cipher.init(mode, publicKey);
            } catch (ClassCastException cce) {
                Logger2.logErrorWithThrowable(LOG_TAG, "Cannot cast RSA public key", cce);
                cipher.init(mode, privateKeyEntry.getCertificate().getPublicKey());
            }
            return true;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Caught exception while initializing encode cipher", e);
        }

        return false;
    }

    /**
     * Reloads the keystore before each init; any mode other than encrypt or decrypt returns false.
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
