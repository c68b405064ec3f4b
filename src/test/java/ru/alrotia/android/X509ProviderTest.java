/*
 * Checks X509Provider, which is inserted first in the provider list while wrapping the name of the
 * existing default X.509 provider: CertificateFactory must then resolve to it, parse a PEM
 * certificate, and read two concatenated certificates from one stream one at a time. Each test
 * removes the provider in finally, so the global list returns to its earlier state.
 */
package ru.alrotia.android;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** The X.509 provider that FakturaApp.patch puts first: certificates are parsed through it. */
public class X509ProviderTest {

    @Test
    public void certificatesAreParsedThroughDefaultProvider() throws Exception {
        // The default provider's name has to be read before the insertion, because afterwards the
        // same lookup would return X509Provider.
        String defaultName = CertificateFactory.getInstance("X.509").getProvider().getName();
        // The second name matches no installed provider, yet parsing still succeeds.
        Security.insertProviderAt(new X509Provider(defaultName, "NoSuchProvider"), 1);
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            assertEquals(X509Provider.NAME, cf.getProvider().getName());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(
                getClass().getResourceAsStream("/crypto/test-cert.pem"));
            assertEquals("O=Test,CN=Test Root", cert.getSubjectX500Principal().getName());
        } finally {
            Security.removeProvider(X509Provider.NAME);
        }
    }

    @Test
    public void certificatesAreReadOneByOneFromOneStream() throws Exception {
        String defaultName = CertificateFactory.getInstance("X.509").getProvider().getName();
        Security.insertProviderAt(new X509Provider(defaultName, "NoSuchProvider"), 1);
        try {
            byte[] pem = getClass().getResourceAsStream("/crypto/test-cert.pem").readAllBytes();
            ByteArrayOutputStream two = new ByteArrayOutputStream();
            two.write(pem);
            two.write(pem);
            InputStream in = new ByteArrayInputStream(two.toByteArray());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate first = (X509Certificate) cf.generateCertificate(in);
            X509Certificate second = (X509Certificate) cf.generateCertificate(in);
            // Both calls read from one stream holding the same PEM twice, so equal results show
            // that the first call stopped at the end of the first certificate instead of consuming
            // the whole stream.
            assertEquals(first, second);
        } finally {
            Security.removeProvider(X509Provider.NAME);
        }
    }
}
