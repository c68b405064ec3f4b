/*
 * Builds GOST TLS contexts. The first createSSLContext loads the trust store through
 * createTrustStore, then opens a key store of the given type from the JCSP provider and hands both
 * to the second overload. That overload turns them into GostX509 trust and key managers and
 * initializes a GostTLS context. Because the trust store is loaded first, a trust store failure is
 * thrown before the key store is touched.
 */
package ru.alrotia.ACSPVPN.tls;

import android.content.Context;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import ru.ZalteVio.JCP.KeyStore.StoreInputStream;
import ru.alrotia.ACSPVPN.tools.ProviderInit;
import ru.alrotia.ACSPVPN.tools.log.Logger;

/**
 * Управление настройками TLS.
 */
public class TlsManager {

	public static SSLContext createSSLContext(final Context context, final String storeType, final String keyAlias, final char[] password) throws Exception {
		final KeyStore trustStore = createTrustStore(context);

		KeyStore ks;
		Logger.d("Initialize key store. Key alias: " + keyAlias);
		ks = KeyStore.getInstance(storeType, "JCSP");
		// The password is not used when loading; it only unlocks keys later, in the key manager
		// factory.
		if (keyAlias == null) {
			ks.load(null, null);
		} else {
			ks.load(new StoreInputStream(keyAlias), null);
		}

		return createSSLContext(ks, password, trustStore);
	}

	/**
	 * Установить ssl контекст.
	 */
	public static SSLContext createSSLContext(final KeyStore keyStore, final char[] password, final KeyStore trustStore) throws Exception {
		final TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("GostX509");
		tmFactory.init(trustStore);
		KeyManagerFactory kmFactory = null;

		// With a null key store no key manager factory is made, and null is passed in place of key
		// managers.
		if (keyStore != null) {
			kmFactory = KeyManagerFactory.getInstance("GostX509");
			kmFactory.init(keyStore, password);
		}

		Logger.d("Initialize SSL context.");
		final SSLContext ctx = SSLContext.getInstance("GostTLS");
		ctx.init(kmFactory != null ? kmFactory.getKeyManagers() : null, tmFactory.getTrustManagers(), null);
		Logger.d("SSL context completed.");

		return ctx;
	}

	/**
	 * Создание хранилища доверенных корневых сертификатов.
	 */
	public static KeyStore createTrustStore(Context context) throws Exception {
		final String tsType = ProviderInit.getTrustStoreType();
		final String tsPath = ProviderInit.getTrustStore(context);
		final String tsPassword = ProviderInit.getTrustStorePassword();

		KeyStore ts;
		Logger.d("Initialize trust store.");
		ts = KeyStore.getInstance(tsType);
		ts.load(new FileInputStream(tsPath), tsPassword.toCharArray());

		return ts;
	}
}
