/*
 * Activity base that runs the unlocked cipher over a stored salt once a biometric prompt succeeds,
 * and hands the output to a subclass. initCryptoObject must be called first to record the salt,
 * size and mode and to build the crypto object. onFingerprintSuccess then calls tryEncrypt, which
 * ends in exactly one of fingerprintPass or fingerprintError for the encrypt and decrypt modes.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.os.Build;

import androidx.biometric.BiometricPrompt;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Runs a biometric-unlocked cipher over a salt to derive key material; the mode chooses how.
 */
abstract class BaseFingerprintActivity extends UIDSSActivity {
    /**
     * Null until initCryptoObject has run on API 23 or higher.
     */
    BiometricPrompt.CryptoObject cryptoObject;
    private int mode;
    private byte[] salt;
    private int size;

    protected abstract void fingerprintError();

    protected abstract void fingerprintPass(byte[] result, int saltLength);

    protected void onFingerprintSuccess(BiometricPrompt.CryptoObject cryptoObject) {
        if (cryptoObject != null) {
            // Uses the cipher from the object that the prompt returned after the user
            // authenticated.
            tryEncrypt(cryptoObject.getCipher());
        } else {
            fingerprintError();
        }
    }

    /**
     * Mode 1 encrypts the constant prefix plus the salt and reports the salt length; mode 2
     * encrypts the salt alone and truncates using the prefix and size. Any other mode does nothing
     * and calls neither callback.
     */
    private void tryEncrypt(Cipher cipher) {
        byte[] prefix = "12345678901234567890123456789012".getBytes();
        try {
            if (this.mode != Cipher.ENCRYPT_MODE) {
                if (this.mode == Cipher.DECRYPT_MODE) {
                    byte[] doFinal = cipher.doFinal(this.salt);
                    if (doFinal != null) {
                        // The salt-length argument is -1 here because nothing was merged in front
                        // of the input on this path.
                        fingerprintPass(BiometricKeyHelper.truncateArray(prefix, doFinal, this.size), -1);
                        return;
                    } else {
                        fingerprintError();
                        return;
                    }
                }
                return;
            }
            // Needs initCryptoObject to have set the salt first.
            byte[] doFinal2 = cipher.doFinal(BiometricKeyHelper.mergeArrays(prefix, this.salt));
            if (doFinal2 != null) {
                fingerprintPass(doFinal2, this.salt.length);
            } else {
                fingerprintError();
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // Crypto failures are printed and reported through fingerprintError instead of being
            // thrown.
            e.printStackTrace();
            fingerprintError();
        }
    }

    protected void initCryptoObject(byte[] salt, int size, int mode) {
        // Below API 23 nothing is set and cryptoObject stays null.
        if (Build.VERSION.SDK_INT >= 23) {
            // These fields are set only here, together with the crypto object.
            this.mode = mode;
            this.salt = salt;
            this.size = size;
            this.cryptoObject = BiometricKeyHelper.getCryptoObject(mode);
        }
    }
}
