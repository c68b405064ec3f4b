/*
 * Tests the CSP and VPN glue under Robolectric: ProviderInit.init registers JCSP and JTLS, HDIMAGE
 * containers made through CAPI are listed, checked and deleted, and TlsManager builds a GostTLS
 * context from a container plus a BKS trust store written where ProviderInit expects it. The
 * container helper creates a container with a PIN and one key through the same CAPI sequence the
 * JCSP tests use. BouncyCastle is registered once for the class, because the trust store is
 * written in BKS format.
 */
package ru.alrotia.ACSPVPN.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ZalteVio.JCSP.MSCAPI.CAPI;
import ru.alrotia.ACSPVPN.tls.TlsManager;

/** CSP/VPN glue: ProviderInit.init on a context, check() of a container, TlsManager's SSLContext. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderInitTest {

    @BeforeClass
    public static void nativeBridge() {
        // BouncyCastle is added only if no provider named BC is present.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());   // the platform's BC, for BKS
    }

    /**
     * Creates the named container, sets its PIN and generates one key; the PIN call's result is
     * not checked, only the acquire and key generation.
     */
    private static void container(String name, String pin) {
        long[] h = new long[1];
        assertEquals(0, CAPI.cryptAcquireContext(h, name, 75, CAPI.CRYPT_NEWKEYSET));
        CAPI.cryptSetPin(h[0], pin.toCharArray());
        assertEquals(0, CAPI.cryptGenKey(h[0], 0x2E49, 0, "1.2.643.7.1.2.1.1.1", "1.2.643.7.1.1.2.2", new long[1]));
        CAPI.cryptReleaseContext(h[0], 0);
    }

    @Test
    public void initRegistersProvidersAndCheckReportsContainerCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProviderInit.init(app));
        assertTrue(Security.getProvider("JCSP") != null && Security.getProvider("JTLS") != null);
        assertEquals("HDIMAGE", ProviderInit.getKeyStoreTypes().get(0));

        container("client", "1234");
        assertTrue(ProviderInit.getKeyAliases("HDIMAGE").contains("client"));
        // A correct PIN without a certificate gives NO_CERT, but a wrong PIN gives BAD_PASSWORD,
        // so the PIN is checked before the certificate; a null alias gives NO_DATA.
        assertEquals(Constants.RESULT_CHECK_ERROR_NO_CERT, ProviderInit.check("HDIMAGE", "client", "1234"));
        assertEquals(Constants.RESULT_CHECK_ERROR_BAD_PASSWORD, ProviderInit.check("HDIMAGE", "client", "0000"));
        assertEquals(Constants.RESULT_CHECK_ERROR_NO_DATA, ProviderInit.check("HDIMAGE", null, "1234"));

        // installing the key's certificate needs a CSP licence: it stops there
        KeyStore ks = KeyStore.getInstance("HDIMAGE", "JCSP");
        ks.load(null, null);
        PrivateKey key = (PrivateKey) ks.getKey("client", "1234".toCharArray());
        Certificate cert = CertificateFactory.getInstance("X.509")
            .generateCertificate(getClass().getResourceAsStream("/crypto/test-cert.pem"));
        try {
            // Writing a certificate chain into the container must throw KeyStoreException while no
            // CSP licence is present.
            ks.setKeyEntry("client", key, "1234".toCharArray(), new Certificate[] {cert});
            fail("no CSP licence");
        } catch (KeyStoreException expected) {
        }
        // The container is deleted and must then disappear from the alias list.
        assertTrue(ProviderInit.deleteKeyContainer("HDIMAGE", "client"));
        assertFalse(ProviderInit.getKeyAliases("HDIMAGE").contains("client"));
    }

    @Test
    public void tlsManagerMakesGostTlsContextWithTrustStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProviderInit.init(app));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(getClass().getResourceAsStream("/crypto/test-cert.pem"));
        KeyStore bks = KeyStore.getInstance("BKS");
        bks.load(null, null);
        bks.setCertificateEntry("root", cert);
        // The trust store goes to the path ProviderInit reports, under its password, so TlsManager
        // can find and open it; the parent directories may not exist yet, so they are created
        // first.
        File file = new File(ProviderInit.getTrustStore(app));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bks.store(out, ProviderInit.getTrustStorePassword().toCharArray());
        }
        container("tls", "1111");
        // The container tls and its PIN supply the client key; the context must use the GostTLS
        // protocol from the JTLS provider.
        SSLContext ctx = TlsManager.createSSLContext(app, "HDIMAGE", "tls", "1111".toCharArray());
        assertEquals("GostTLS", ctx.getProtocol());
        assertEquals("JTLS", ctx.getProvider().getName());
        // The container is removed after the test; the result is not asserted.
        ProviderInit.deleteKeyContainer("HDIMAGE", "tls");
    }
}
