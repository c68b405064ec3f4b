/*
 * Checks a certificate chain against a fixed set of trusted certificates, walking from the peer
 * certificate toward the root. Each certificate must be within its validity period. The walk
 * succeeds at the first certificate that is itself trusted or whose trusted issuer signed it;
 * otherwise the next chain element must be a CA that issued and signed it.
 */
package ru.ZalteVio.ssl.android;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.ZalteVio.JCP.Key.BcHolder;

/**
 * Проверка цепочки сертификатов до доверенного: сроки действия, связь издатель — субъект
 * и подписи (подписи ГОСТ проверяет BouncyCastle).
 */
final class TrustAnchorChecker {

    /**
     * Iteration order decides which anchor issuerOf returns when several share a subject name.
     */
    private final Set trusted;

    TrustAnchorChecker(Set trusted) {
        this.trusted = trusted;
    }

    /** Доверенные сертификаты хранилища (записи сертификатов и сертификаты ключей). */
    static Set fromKeyStore(KeyStore ks) {
        // LinkedHashSet drops equal certificates and keeps store order for issuerOf.
        Set result = new LinkedHashSet();
        try {
            for (Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
                Certificate c = ks.getCertificate((String) e.nextElement());
                if (c instanceof X509Certificate)
                    result.add(c);
            }
        } catch (KeyStoreException e) {
            SSLLogger.subTrace("Trusted certificates not read: " + e.getMessage());
        }
        return result;
    }

    private static void verify(X509Certificate cert, PublicKey key) throws CertificateException {
        try {
            try {
                cert.verify(key);
            } catch (NoSuchAlgorithmException e) {
                // The fallback provider is tried only when the default providers lack the
                // signature algorithm.
                cert.verify(key, BcHolder.PROVIDER);
            }
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as a wrong key or a bad signature, become a
            // CertificateException naming the subject.
            throw new CertificateException("Подпись сертификата неверна: " + cert.getSubjectX500Principal(), e);
        }
    }

    private X509Certificate issuerOf(X509Certificate cert) {
        for (Object o : trusted) {
            X509Certificate t = (X509Certificate) o;
            // Matches by subject name only; the first trusted certificate with that name is used.
            if (t.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
                return t;
        }
        return null;
    }

    /** Проверить цепочку (от сертификата участника к корню). */
    void checkChain(X509Certificate[] chain, boolean server) throws CertificateException {
        if (chain == null || chain.length == 0)
            throw new CertificateException("Пустая цепочка сертификатов");
        for (int i = 0; i < chain.length; i++) {
            X509Certificate cert = chain[i];
            // Checked before trust, so an expired or not yet valid certificate fails even when it
            // is trusted.
            cert.checkValidity();
            // Trust uses certificate equality, which compares encoded forms.
            if (trusted.contains(cert))
                return;
            X509Certificate anchor = issuerOf(cert);
            if (anchor != null) {
                verify(cert, anchor.getPublicKey());
                return;
            }
            // Worked case: chain {leaf, intermediate} with the root trusted. At i = 0 the leaf is
            // not trusted and its issuer is not in the set, so the intermediate must carry the
            // leaf's issuer name, be a CA and verify the leaf. At i = 1 issuerOf finds the root,
            // which verifies the intermediate and ends the check.
            if (i + 1 < chain.length) {
                if (!chain[i + 1].getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
                    throw new CertificateException("Цепочка сертификатов разорвана");
                if (chain[i + 1].getBasicConstraints() < 0)
                    throw new CertificateException("Издатель не является УЦ: " + chain[i + 1].getSubjectX500Principal());
                verify(cert, chain[i + 1].getPublicKey());
            }
        }
        // Reached when the last certificate is neither trusted nor issued by a trusted one; server
        // only picks the message wording.
        throw new CertificateException((server ? "Сервер" : "Клиент")
            + ": цепочка не ведёт к доверенному сертификату");
    }
}
