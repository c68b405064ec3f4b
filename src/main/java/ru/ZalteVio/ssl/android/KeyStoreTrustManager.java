/*
 * Trusts exactly the certificates drawn from the key store given at construction, or none when it
 * is null, and logs them once. Client and server chain checks go to a single TrustAnchorChecker
 * that is built on the first check and shared from then on. The trusted set is fixed after
 * construction, and getAcceptedIssuers copies it into a new array on each call.
 */
package ru.ZalteVio.ssl.android;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that trusts the certificates taken from a key store.
 */
public final class KeyStoreTrustManager implements X509TrustManager {

    /**
     * Volatile so that double-checked locking publishes a fully built checker to every thread that
     * reads it as non-null.
     */
    private volatile TrustAnchorChecker checker = null;
    private final Set trustedCerts;

    KeyStoreTrustManager(KeyStore ks) {
        if (ks != null)
        {
            SSLLogger.subTrace("Trusted certificates: key store.");
            trustedCerts = TrustAnchorChecker.fromKeyStore(ks);
        }
        else
        {
            SSLLogger.subTrace("Trusted certificates: empty set.");
            // With no key store the set is empty, so getAcceptedIssuers returns a zero-length
            // array.
            trustedCerts = Collections.EMPTY_SET;
        }
        logTrustedCertificates();
    }
    /*
     * Traces trusted certificates in single message if certificates log enabled.
     */
    private void logTrustedCertificates() {
        // The message is built only when tracing is on, and every element of the set is cast to
        // X509Certificate.
        if (SSLLogger.isSubTraceEnabled()) {
            String message = "\n%% adding as trusted certificates %%\n--------";
            for (Object obj : trustedCerts) {
                X509Certificate cert = (X509Certificate) obj;
                message += "\n  Subject: " + cert.getSubjectX500Principal();
                message += "\n  Serial number: " + cert.getSerialNumber().toString(16);
                message += "\n  Valid from " + cert.getNotBefore() + " until " + cert.getNotAfter();
                message += "\n--------";
            }
            SSLLogger.subTrace(message);
        }
    }
    private TrustAnchorChecker createChecker() {
        return new TrustAnchorChecker(trustedCerts);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Reads the volatile field once; the lock is taken only while it is null, and the second
        // read inside the lock stops concurrent first callers from each building a checker.
        TrustAnchorChecker checker = this.checker;
        if (checker == null) {
            synchronized (this) {
                checker = this.checker;
                if (checker == null) {
                    this.checker = checker = createChecker();
                }
            }
        }
        // False marks a client chain check, as opposed to true in checkServerTrusted.
        checker.checkChain(chain, false);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        TrustAnchorChecker checker = this.checker;
        if (checker == null) {
            synchronized (this) {
                checker = this.checker;
                if (checker == null) {
                    this.checker = checker = createChecker();
                }
            }
        }

        checker.checkChain(chain, true);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Sized to the set, so toArray fills this array and each caller gets its own copy.
        X509Certificate[] accepted =
                new X509Certificate[trustedCerts.size()];
        trustedCerts.toArray(accepted);
        return accepted;

    }

}
