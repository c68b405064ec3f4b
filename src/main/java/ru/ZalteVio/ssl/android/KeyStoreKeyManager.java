/*
 * X509KeyManager that answers every alias query from one KeyStore: aliases() walks the store and
 * keeps key entries whose certificate key algorithm fits the requested type, and the choose
 * methods take the first match. Issuer lists and sockets are ignored, so the choice depends only
 * on key type and the store's enumeration order. Every key is opened with the single password
 * given at construction.
 */
package ru.ZalteVio.ssl.android;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * Менеджер ключей по записям хранилища с ключом и сертификатом.
 */
final class KeyStoreKeyManager implements X509KeyManager {

    private final KeyStore keyStore;
    private final char[] password;

    KeyStoreKeyManager(KeyStore keyStore, char[] password) throws KeyStoreException, NoSuchAlgorithmException {
        this.keyStore = keyStore;
        // Cloned so later changes to the caller's array do not alter the password used here; null
        // stays null.
        this.password = password == null ? null : password.clone();
    }

    private String[] aliases(String keyType) {
        List<String> result = new ArrayList<String>();
        try {
            for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                // Certificate-only entries are skipped because they hold no private key.
                if (!keyStore.isKeyEntry(alias))
                    continue;
                Certificate c = keyStore.getCertificate(alias);
                if (c == null)
                    continue;
                String alg = c.getPublicKey().getAlgorithm();
                // A null type accepts every key entry, and keys whose algorithm name begins with
                // GOST or ECGOST are accepted whatever type is requested.
                if (keyType == null || alg.equalsIgnoreCase(keyType) || alg.startsWith("GOST") || alg.startsWith("ECGOST"))
                    result.add(alias);
            }
        } catch (KeyStoreException e) {
            SSLLogger.subTrace("Key store aliases not read: " + e.getMessage());
        }
        // Null rather than an empty array when nothing matches; a store that cannot be enumerated
        // also yields null.
        return result.isEmpty() ? null : result.toArray(new String[result.size()]);
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return aliases(keyType);
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // A null keyTypes array is treated as one null type, which matches any key entry;
        // otherwise types are tried in order and the first with a match wins.
        for (String type : keyTypes == null ? new String[] {null} : keyTypes) {
            String[] a = aliases(type);
            if (a != null)
                return a[0];
        }
        return null;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return aliases(keyType);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String[] a = aliases(keyType);
        return a == null ? null : a[0];
    }

    public X509Certificate[] getCertificateChain(String alias) {
        try {
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null)
                return null;
            X509Certificate[] result = new X509Certificate[chain.length];
            for (int i = 0; i < chain.length; i++)
                result[i] = (X509Certificate) chain[i];
            return result;
        } catch (KeyStoreException e) {
            return null;
        }
    }

    public PrivateKey getPrivateKey(String alias) {
        try {
            // Any failure to read or unlock the key gives null; only an unrecoverable key is
            // logged.
            return (PrivateKey) keyStore.getKey(alias, password);
        } catch (KeyStoreException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnrecoverableKeyException e) {
            SSLLogger.subTrace("Key " + alias + " not opened: " + e.getMessage());
            return null;
        }
    }
}
