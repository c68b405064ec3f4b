/*
 * Pairs a private key with its certificate chain. A null key is refused and a null chain becomes
 * an empty array. The array, though not the certificates in it, is cloned on the way in and on
 * every read, so callers cannot rearrange the stored chain.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Запись хранилища: закрытый ключ и его цепочка сертификатов (цепочка может быть пустой,
 * если сертификат ключа не установлен).
 */
public class JCPPrivateKeyEntry implements KeyStore.Entry {

    private final PrivateKey privateKey;
    private final Certificate[] chain;

    public JCPPrivateKeyEntry(PrivateKey privateKey, Certificate[] chain) {
        if (privateKey == null)
            throw new NullPointerException("privateKey");
        this.privateKey = privateKey;
        this.chain = chain == null ? new Certificate[0] : chain.clone();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificateChain() {
        return chain.clone();
    }

    /** Сертификат ключа, null если не установлен. */
    public Certificate getCertificate() {
        // The first chain element is taken as the key's own certificate, and an empty chain yields
        // null.
        return chain.length == 0 ? null : chain[0];
    }
}
