package ru.taltavia.faktura.multibank.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.taltavia.faktura.multibank.util.FakturaApp;

/**
 * Sign-in by fingerprint: the PIN is kept encrypted with a key of the Android key store that only
 * a recognised fingerprint unlocks.
 */
public class FingerprintModule {

	private static final String KEY_NAME = "fingerprint_pin_key";
	private static final String PIN_PREF = "fingerprint_encrypted_pin";
	private static final String IV_PREF = "fingerprint_pin_iv";
	private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
			+ KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

	private Cipher cipher;

	private static SharedPreferences prefs() {
		return FakturaApp.getPrefs();
	}

	public static boolean hasSavedPin() {
		return prefs().contains(PIN_PREF);
	}

	public static void clearSavedPin() {
		prefs().edit().remove(PIN_PREF).remove(IV_PREF).apply();
	}

	/**
	 * The device has a fingerprint sensor and a fingerprint is enrolled.
	 */
	@SuppressWarnings("MissingPermission")
	public boolean available(Context context) {
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		try {
			return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
		} catch (SecurityException e) {
			return false;
		}
	}

	public boolean availableForEnter(Context context) {
		return available(context) && hasSavedPin();
	}

	/**
	 * The cipher to unlock with a fingerprint; null when the key cannot be used (then the saved PIN
	 * is dropped if the key was invalidated by a new enrolment).
	 */
	public FingerprintManager.CryptoObject getCryptoObject(int mode) {
		try {
			if (cipher == null) {
				cipher = Cipher.getInstance(TRANSFORMATION);
				if (mode == Cipher.DECRYPT_MODE) {
					String iv = prefs().getString(IV_PREF, null);
					if (iv == null) {
						cipher = null;
						return null;
					}
					cipher.init(mode, key(false), new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
				} else {
					cipher.init(mode, key(true));
				}
			}
			return new FingerprintManager.CryptoObject(cipher);
		} catch (KeyPermanentlyInvalidatedException e) {
			clearSavedPin();
			cipher = null;
			return null;
		} catch (GeneralSecurityException | java.io.IOException | RuntimeException e) {
			cipher = null;
			return null;
		}
	}

	public void resetCipher() {
		cipher = null;
	}

	/**
	 * Encrypts and keeps the PIN with the cipher unlocked by the fingerprint.
	 */
	public boolean encryptPin(String pin) {
		if (cipher == null) {
			return false;
		}
		try {
			byte[] encrypted = cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
			prefs().edit()
					.putString(PIN_PREF, Base64.encodeToString(encrypted, Base64.NO_WRAP))
					.putString(IV_PREF, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
					.apply();
			return true;
		} catch (GeneralSecurityException e) {
			return false;
		} finally {
			cipher = null;
		}
	}

	/**
	 * The PIN, decrypted with the cipher unlocked by the fingerprint; null when it cannot be.
	 */
	public String decryptPin() {
		String saved = prefs().getString(PIN_PREF, null);
		if (cipher == null || saved == null) {
			return null;
		}
		try {
			return new String(cipher.doFinal(Base64.decode(saved, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		} finally {
			cipher = null;
		}
	}

	private static SecretKey key(boolean create) throws GeneralSecurityException, java.io.IOException {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		if (!keyStore.containsAlias(KEY_NAME) || create) {
			KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			return generator.generateKey();
		}
		return (SecretKey) keyStore.getKey(KEY_NAME, null);
	}
}
