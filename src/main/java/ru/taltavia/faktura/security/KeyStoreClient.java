/*
 * Keeps a key pair in a private SharedPreferences file as Base64 text under an alias and rebuilds
 * the app's own keys from it. store writes the encoded public key, the encoded private key and the
 * algorithm name. getAppPublicKey and getAppPrivateKey read them back for APP_KEY_ALIAS, the
 * public key as X.509 and the private key as PKCS#8, through the application context, so CoreApp
 * must already be created. hasKey looks only at the public entry.
 */
package ru.taltavia.faktura.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import ru.taltavia.faktura.R;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * The app's own key pair: its public half is sent to the server at the first sign-in.
 */
public final class KeyStoreClient {

	/**
	 * A string resource id, not an error code.
	 */
	public static final int KEY_GENERATION_ERROR = R.string.core_error_key_generation;

	public static final String APP_KEY_ALIAS = "app.key";

	private static final String PREFS = "app_keys";
	private static final String PUBLIC_SUFFIX = ".public";
	private static final String PRIVATE_SUFFIX = ".private";
	private static final String ALGORITHM_SUFFIX = ".algorithm";

	private KeyStoreClient() {
	}

	public static boolean hasKey(Context context, String alias) {
		return prefs(context).contains(alias + PUBLIC_SUFFIX);
	}

	/**
	 * Keeps the pair under the alias.
	 */
	public static void store(Context context, String alias, KeyPair pair) {
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so a
		// get that follows sees the new key.
		prefs(context).edit()
				.putString(alias + PUBLIC_SUFFIX, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
				.putString(alias + PRIVATE_SUFFIX, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
				.putString(alias + ALGORITHM_SUFFIX, pair.getPublic().getAlgorithm())
				.apply();
	}

	public static PublicKey getAppPublicKey() throws GeneralSecurityException {
		SharedPreferences prefs = prefs(CoreApp.getAppContext());
		// A missing entry becomes a GeneralSecurityException, so callers handle absence and bad
		// key data in one catch.
		String encoded = prefs.getString(APP_KEY_ALIAS + PUBLIC_SUFFIX, null);
		if (encoded == null) {
			throw new GeneralSecurityException("no key " + APP_KEY_ALIAS);
		}
		// An entry without an algorithm name is read as RSA.
		KeyFactory factory = KeyFactory.getInstance(prefs.getString(APP_KEY_ALIAS + ALGORITHM_SUFFIX, "RSA"));
		// Must decode with NO_WRAP, the same flag store used to encode.
		return factory.generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
	}

	public static PrivateKey getAppPrivateKey() throws GeneralSecurityException {
		SharedPreferences prefs = prefs(CoreApp.getAppContext());
		String encoded = prefs.getString(APP_KEY_ALIAS + PRIVATE_SUFFIX, null);
		if (encoded == null) {
			throw new GeneralSecurityException("no key " + APP_KEY_ALIAS);
		}
		KeyFactory factory = KeyFactory.getInstance(prefs.getString(APP_KEY_ALIAS + ALGORITHM_SUFFIX, "RSA"));
		return factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
	}

	private static SharedPreferences prefs(Context context) {
		// Every method opens the same file by name, so all aliases share one preferences file.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
