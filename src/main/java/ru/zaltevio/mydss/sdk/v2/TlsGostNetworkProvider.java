/*
 * Sets up GOST TLS through the CSP library and opens HTTPS connections that trust only root
 * certificates supplied by the caller as PEM text. Construction stores the object as the static
 * instance and initializes the CSP. On success it registers the security providers and global
 * system properties, and the initialized flag records the outcome. openConnection refuses to work
 * when that flag is false. Otherwise it builds a fresh SSLContext from the PEM on each call, wraps
 * the context's socket factory in NoSSLv3SocketFactory, and returns an HttpsURLConnection that is
 * not yet connected. Failures are logged and reported as null.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import ru.ZalteVio.JCSP.CSPConfig;
import ru.ZalteVio.JCSP.JCSP;
import ru.ZalteVio.reprov.RevCheck;
import ru.ZalteVio.ssl.android.Provider;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

class TlsGostNetworkProvider {
    private static TlsGostNetworkProvider instance = null;
    private Context context;
    private boolean initialized = false;

    TlsGostNetworkProvider(Context context) {
        this.context = context;
        // The instance is published even when initialization fails, so getInstance() can return an
        // object whose isInitialized() is false.
        instance = this;
        if (initialize()) {
            this.initialized = true;
            Logger2.logInfo("TlsGostNetworkProvider", "TlsGostNetworkProvider initialized successfully");
        } else {
            Logger2.logError("TlsGostNetworkProvider", "Error initialize TlsGostNetworkProvider");
        }
    }

    protected static TlsGostNetworkProvider getInstance() {
        return instance;
    }

    private boolean initialize() {
        if (!initCsp()) {
            Logger2.logInfo("TlsGostNetworkProvider", "Couldn't initialize CSP.");
            return false;
        }
        registerProviders();
        return true;
    }

    private boolean initCsp() {
        // 0 means success. Codes 1 to 8 are logged with a specific message; any other nonzero code
        // returns false without a message.
        int init = CSPConfig.init(this.context);
        boolean z = init == 0;
        if (!z) {
            switch (init) {
                case 1:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't initialize context.");
                    break;
                case 2:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't create CSP infrastructure.");
                    break;
                case 3:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't copy CSP resources.");
                    break;
                case 4:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't change CSP working directory.");
                    break;
                case 5:
                    Logger2.logError("TlsGostNetworkProvider", "Invalid CSP serial number.");
                    break;
                case 6:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't create trust store for CAdES API.");
                    break;
                case 7:
                    Logger2.logError("TlsGostNetworkProvider", "Couldn't store native library path to config.");
                    break;
                case 8:
                    Logger2.logError("TlsGostNetworkProvider", "Integrity control failure.");
                    break;
            }
        }
        return z;
    }

    private void registerProviders() {
        // Each provider is added only when no provider with that name is registered, so repeated
        // construction does not add duplicates.
        if (Security.getProvider("JCSP") == null) {
            Security.addProvider(new JCSP());
        }
        if (Security.getProvider("JTLS") == null) {
            Security.addProvider(new Provider());
        }
        cpSSLConfig.setDefaultSSLProvider("JCSP");
        if (Security.getProvider("RevCheck") == null) {
            Security.addProvider(new RevCheck());
        }
        // These are JVM-wide properties: they turn TSP validation off, enable fetching of CRLs
        // from distribution points, and set both CRL timeouts to 5. They affect every component in
        // the process, not just these connections.
        System.setProperty("ru.ZalteVio.CAdES.validate_tsp", "false");
        System.setProperty("com.sun.security.enableCRLDP", "true");
        System.setProperty("com.ibm.security.enableCRLDP", "true");
        System.setProperty("com.sun.security.crl.timeout", "5");
        System.setProperty("ru.ZalteVio.crl.read_timeout", "5");
    }

    protected boolean isInitialized() {
        return this.initialized;
    }

    private SSLContext createSslContext(String rootCertPem) throws Exception {
        Logger2.logInfo("TlsGostNetworkProvider", "Init trusted store.");
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rootCertPem.getBytes());
        ArrayList arrayList = new ArrayList();
        try {
            // Certificates are read one after another until the stream is used up, so a PEM bundle
            // of several certificates yields several trust anchors.
            while (byteArrayInputStream.available() > 0) {
                Certificate generateCertificate = certificateFactory.generateCertificate(byteArrayInputStream);
                arrayList.add(generateCertificate);
                System.out.println("ca=" + ((X509Certificate) generateCertificate).getSubjectDN());
            }
        } finally {
            byteArrayInputStream.close();
        }
        KeyStore keyStore = KeyStore.getInstance("CertStore", "JCSP");
        // Loading with null parameters initializes an empty store before the certificates are
        // added.
        keyStore.load(null, null);
        int aliasNumber = 0;
        // Aliases start at ca1. Three certificates become ca1, ca2 and ca3.
        for (int i = 0; i < arrayList.size(); i++) {
            aliasNumber++;
            keyStore.setCertificateEntry("ca" + aliasNumber, (Certificate) arrayList.get(i));
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("GostX509", "JTLS");
        trustManagerFactory.init(keyStore);
        Logger2.logInfo("TlsGostNetworkProvider", "Create SSL context.");
        SSLContext sSLContext = SSLContext.getInstance("GostTLS", "JTLS");
        // With no key managers, no client certificate is offered. A null SecureRandom means the
        // default source is used.
        sSLContext.init(null, trustManagerFactory.getTrustManagers(), null);
        Logger2.logInfo("TlsGostNetworkProvider", "SSL context completed.");
        return sSLContext;
    }

    /**
     * The connection is returned unconnected, so the caller must set request options and then
     * connect. A non-https URL makes the cast fail, and that ClassCastException is caught, so the
     * method returns null.
     */
    protected HttpsURLConnection openConnection(String rootCertPem, String urlString) {
        try {
            if (!this.initialized) {
                Logger2.logError("TlsGostNetworkProvider", "TlsGostNetworkProvider not initialized successfully");
                return null;
            }
            Logger2.logInfo("TlsGostNetworkProvider", "Trying to connect to " + urlString);
            URL url = new URL(urlString);
            SSLContext createSslContext = createSslContext(rootCertPem);
            Logger2.logInfo("TlsGostNetworkProvider", "Create socket factory.");
            NoSSLv3SocketFactory noSSLv3SocketFactory = new NoSSLv3SocketFactory(createSslContext.getSocketFactory());
            Logger2.logInfo("TlsGostNetworkProvider", "Create connection.");
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setSSLSocketFactory(noSSLv3SocketFactory);
            Logger2.logInfo("TlsGostNetworkProvider", "Done. Returning HttpsURLConnection");
            return httpsURLConnection;
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("TlsGostNetworkProvider", "Caught exception while initializing TLS GOST connection", e);
            e.printStackTrace();
            return null;
        }
    }
}
