/*
 * Builds the single trust manager from a key store. engineInit(KeyStore) wraps the store in a
 * KeyStoreTrustManager, the parameter-based init is refused, and engineGetTrustManagers hands back
 * that one manager, so an init with a key store must come first.
 */
package ru.ZalteVio.ssl.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

/**
 * Фабрика менеджеров доверия GostX509: доверенные сертификаты берутся из хранилища.
 */
public final class TrustManagerFactoryImpl extends TrustManagerFactorySpi {

    private KeyStoreTrustManager trustManager;

    protected void engineInit(KeyStore ks) {
        trustManager = new KeyStoreTrustManager(ks);
    }

    protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Gost X509 TrustManager does not use ManagerFactoryParameters");
    }

    protected TrustManager[] engineGetTrustManagers() {
        // Asking for trust managers before any engineInit(KeyStore) fails here rather than
        // returning an empty array; a later init replaces the manager.
        if (trustManager == null)
            throw new IllegalStateException("TrustManagerFactoryImpl is not initialized");
        return new TrustManager[] {trustManager};
    }
}
