package ru.taltavia.faktura.multibank.datamanager;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

import ru.taltavia.faktura.security.KeyStoreClient;

/**
 * Makes the app's key pair once; its public key goes to the bank at the first sign-in.
 */
public class KeyStoreGeneration {

	private static final int KEY_SIZE = 2048;

	/**
	 * Makes and keeps a key pair of the algorithm under the alias, unless there is one already.
	 */
	public static void generate(Context context, String alias, String subject, String password, String algorithm)
			throws GeneralSecurityException {
		if (KeyStoreClient.hasKey(context, alias)) {
			return;
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(KEY_SIZE);
		KeyStoreClient.store(context, alias, generator.generateKeyPair());
	}
}
