package ru.alrotia.ACSPVPN.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.ZalteVio.JCP.KeyStore.InvalidPasswordException;
import ru.ZalteVio.JCP.KeyStore.JCPPrivateKeyEntry;
import ru.ZalteVio.JCP.KeyStore.StoreInputStream;
import ru.ZalteVio.JCP.params.JCPProtectionParameter;
import ru.ZalteVio.JCSP.CSPConfig;
import ru.ZalteVio.JCSP.JCSP;
import ru.ZalteVio.JCSP.support.BKSTrustStore;
import ru.ZalteVio.reprov.RevCheck;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;
import ru.alrotia.ACSPVPN.tools.log.Logger;

/**
 * <p>ZalteVio provider initialization.</p>
 * <p>The initialization includes:
 *      - JCSP provider initialization;
 *      - JTLS provider initialization;
 *      - RevCheck provider initialization with CRL distribution points enabled;
 *      - default trust store system properties.</p>
 */
public class ProviderInit implements Constants
{
    /** Identifier for validation of certificate extended key usage */
    public static final String EXT_CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";

    /**
     * Check of key container with certificate specified.
     *
     * @param storeType     Type of key containers store.
     * @param entry         Name of key container.
     * @param pin           Password for key container access.
     *
     * @return Result of validation. Possible results:<br>
     *      - 1280 - validation passed;<br>
     *      - 1004 - an unhandled exception occurred;<br>
     *      - 1001 - invalid password;<br>
     *      - 1008 - private key missing;<br>
     *      - 1002 - certificate missing;<br>
     *      - 1003 - no extended key usage in certificate or invalid certificate policy;<br>
     *      - 1007 - certificate is expired or not yet valid;<br>
     *      - 1005 - certificate decoding error;<br>
     *      - 1006 - invalid input data (storeType = null or entry = null).<br>
     */
    public static int check(String storeType, String entry, String pin)
    {
        // Each failure maps to its own numeric code, and only 1280 means the container passed
        // every check, so callers compare against these exact values.
        try {
            // A null pin is allowed and means no password; only the store type and the entry name
            // are required.
            if ((storeType == null) || (entry == null)) {
                Logger.e("No data.");
                return 1006;
            }
            Logger.d("Opening key container " + entry + " with store type of " + storeType + "...");
            // The store is requested from the JCSP provider by name, so init must have registered
            // that provider first or this throws and the method returns 1004.
            KeyStore keyStore = KeyStore.getInstance(storeType, "JCSP");
            // The store is loaded for just this one container, named through StoreInputStream,
            // rather than for the whole store.
            keyStore.load(new StoreInputStream(entry), null);
            char[] pass = null;
            if (pin != null)
                pass = pin.toCharArray();
            JCPPrivateKeyEntry privateKeyEntry =
                    (JCPPrivateKeyEntry)keyStore.getEntry(entry, new JCPProtectionParameter(pass, true, true));
            Logger.d("Check private key and certificate...");
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            X509Certificate certificate = (X509Certificate)privateKeyEntry.getCertificate();
            // The private key is checked before the certificate, so a container missing both
            // reports 1008.
            if (privateKey == null) {
                Logger.e("Private key not found.");
                return 1008;
            }
            if (certificate == null) {
                Logger.e("Certificate not found.");
                return 1002;
            }
            Logger.d("Check extended key usage of certificate...");
            List extendedKeyUsage = null;
            try {
                extendedKeyUsage = certificate.getExtendedKeyUsage();
            } catch (CertificateParsingException e) {
                Logger.e("Certificate decoding failed", e);
                return 1005;
            }
            // A certificate with no extended key usage extension is rejected just like one that
            // lacks client authentication; both return 1003.
            if (extendedKeyUsage != null) {
                Logger.d("Extended key usage found, validate client policy  " + EXT_CLIENT_AUTH + "...");
                if (!extendedKeyUsage.contains(EXT_CLIENT_AUTH)) {
                    Logger.e("No valid extended key usage.");
                    return 1003;
                } else Logger.d("Client policy found.");
            } else {
                Logger.e("Extended key usage not found.");
                return 1003;
            }
            Logger.d("Check certificate dates...");
            // Dates are checked only after the key usage check, so an expired certificate without
            // client authentication reports 1003, not 1007.
            try {
                certificate.checkValidity();
            } catch (CertificateExpiredException e) {
                Logger.e("Certificate expired.", e);
                return 1007;
            } catch (CertificateNotYetValidException e) {
                Logger.e("Certificate not yet valid.", e);
                return 1007;
            }
            Logger.d("Certificate accepted.");
            return 1280;
        } catch (Exception e) {
            Logger.e("Error occurred", e);
            // The exception types are tested in order, and anything not recognised falls through
            // to the generic 1004.
            if (e instanceof InvalidPasswordException) {
                Logger.e("Invalid password.");
                return 1001;
            } else if (e instanceof UnrecoverableEntryException) {
                Logger.e("Private key not found.");
                return 1008;
            } else {
                Logger.e("Unknown error occurred during check of key container.");
                return 1004;
            }
        }
    }

    /**
     * Removing key container.
     *
     * @param storeType     Type of key containers store.
     * @param entry         Name of key container.
     *
     * @return True in case of success or false otherwise.
     */
    public static boolean deleteKeyContainer(String storeType, String entry)
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(storeType, "JCSP");
            // The store is opened for this container before deleteEntry. Any failure, including a
            // null argument, is logged and reported as false.
            keyStore.load(new StoreInputStream(entry), null);
            keyStore.deleteEntry(entry);
            return true;
        } catch (Exception e) {
            Logger.e("Key container deleting failed", e);
            return false;
        }
    }

    /**
     * Get certificate from {@link KeyStore} for {@code storeType} and {@code entry} specified
     *
     * @param storeType     Type of key containers store.
     * @param entry         Alias of the certificate being requested.
     *
     * @return Certificate or null
     */
    public static X509Certificate getCertificate(String storeType, String entry)
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(storeType, "JCSP");
            // Loading with a null stream opens the whole store of this type, unlike check and
            // deleteKeyContainer, which open a single container.
            keyStore.load(null, null);
            // This returns null when the alias has no certificate. A non-X509 certificate would
            // throw ClassCastException, which the catches here do not cover.
            return (X509Certificate)keyStore.getCertificate(entry);
        } catch (KeyStoreException e) {
            Logger.e(e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            Logger.e(e.getMessage(), e);
        } catch (CertificateException e) {
            Logger.e(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.getMessage(), e);
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Get key entries from given {@link KeyStore} type
     *
     * @param storeType     Type of key containers store.
     *
     * @return key aliases from store
     */
    public static List getKeyAliases(String storeType)
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(storeType, "JCSP");
            keyStore.load(null, null);
            Enumeration enumeration = keyStore.aliases();
            List aliases = new ArrayList();
            while (enumeration.hasMoreElements())
                aliases.add(enumeration.nextElement());
            // The list is read-only, and on any listed failure the caller gets an empty list
            // instead of null.
            return Collections.unmodifiableList(aliases);
        } catch (KeyStoreException e) {
            Logger.e(e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            Logger.e(e.getMessage(), e);
        } catch (CertificateException e) {
            Logger.e(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.getMessage(), e);
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    /**
     * Get KeyStore types registered in the JCSP provider
     *
     * @return store types, HDIMAGE first
     */
    public static List getKeyStoreTypes()
    {
    	List stores = new LinkedList();

        // A new JCSP instance is created only to list its services, so this works even before the
        // provider has been registered with Security.
        Iterator iterator = (new JCSP()).getServices().iterator();
        while (iterator.hasNext()) {
            Provider.Service service = (Provider.Service) iterator.next();
            if (service.getType().equalsIgnoreCase("KeyStore"))
                stores.add(service.getAlgorithm());
        }

		/* HDIMAGE store type goes first */
        stores.remove("HDIMAGE");
        stores.add(0, "HDIMAGE");

		/* CertStore is excluded from the list */
        stores.remove("CertStore");

        return Collections.unmodifiableList(stores);
    }

    /**
     * Get trust store path.
     *
     * @return trust store path
     */
    public static String getTrustStore(Context context)
    {
        // The path points to security/cacerts under the app data directory, and init sets it as
        // the default trust store.
        return context.getApplicationInfo().dataDir + File.separator + "security" + File.separator + "cacerts";
    }

    /**
     * Get trust store type.
     *
     * @return trust store type
     */
    public static String getTrustStoreType()
    {
        return "BKS";
    }

    /**
     * Get trust store password.
     *
     * @return trust store password, {@link String}.
     */
    public static String getTrustStorePassword()
    {
        return String.valueOf(BKSTrustStore.STORAGE_PASSWORD);
    }

    /**
     * Library initialization.
     *
     * @return True in case of success or false otherwise.
     */
    public static synchronized boolean init(Context cntx)
    {
        boolean bInitOk = false;
        // A non-zero result from CSPConfig.init means failure; in that case no Java providers or
        // system properties are set up.
        if (CSPConfig.init(cntx) != 0) {
            // CSP could not be initialized,
            // initialization will fail
            bInitOk = false;
        } else {
            // if initialization of CSP provider was successful
            // then try another java providers
            initJavaProviders(cntx);
            bInitOk = true;
        }
        return bInitOk;
    }

    /**
     * Initialization of providers and configuration of the system properties.
     *
     * @param cntx Application context.
     */
    private static void initJavaProviders(Context cntx)
    {
        // Each provider is added only if it is not already registered, so calling init more than
        // once does not register duplicates.
        if (Security.getProvider("JCSP") == null) {
            Provider p1 = new JCSP();
            Security.addProvider(p1);
        }

        // These security properties make the default SSL factories use the GostX509 key and trust
        // managers and the ZalteVio socket factory implementations.
        Security.setProperty("ssl.KeyManagerFactory.algorithm", "GostX509");
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "GostX509");
        Security.setProperty("ssl.SocketFactory.provider", "ru.ZalteVio.ssl.android.SSLSocketFactoryImpl");
        Security.setProperty("ssl.ServerSocketFactory.provider", "ru.ZalteVio.ssl.android.SSLServerSocketFactoryImpl");

        // JTLS
        if (Security.getProvider("JTLS") == null) {
            Security.addProvider(new ru.ZalteVio.ssl.android.Provider());
        }

        cpSSLConfig.setDefaultSSLProvider("JCSP");

        // RevCheck
        if (Security.getProvider("RevCheck") == null) {
            Security.addProvider(new RevCheck());
        }

        // These properties turn on fetching revocation lists from CRL distribution points for the
        // RevCheck checker, with timeouts of 5.
        java.lang.System.setProperty("com.sun.security.enableCRLDP", "true");
        java.lang.System.setProperty("com.ibm.security.enableCRLDP", "true");
        java.lang.System.setProperty("com.sun.security.crl.timeout", "5");
        java.lang.System.setProperty("ru.ZalteVio.crl.read_timeout", "5");

        String trustType = getTrustStoreType();
        String trustStore = getTrustStore(cntx);
        String trustPassword = getTrustStorePassword();
        Logger.d("Default trust store (" + trustType + "): " + trustStore);
        // These system properties make the BKS file returned by getTrustStore the default trust
        // store for TLS.
        java.lang.System.setProperty("javax.net.ssl.trustStoreType", trustType);
        java.lang.System.setProperty("javax.net.ssl.trustStore", trustStore);
        java.lang.System.setProperty("javax.net.ssl.trustStorePassword", trustPassword);
    }
}
