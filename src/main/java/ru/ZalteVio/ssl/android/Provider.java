/*
 * Defines the JTLS security provider. Its version number and release string are read from the jar
 * manifest when the class loads. The constructor passes the name, version and description to
 * java.security.Provider, then runs a ProviderRegistrar inside AccessController.doPrivileged.
 */
package ru.ZalteVio.ssl.android;

import java.security.AccessController;

import ru.ZalteVio.JCP.tools.JarChecker;

/**
 * JTLS security provider Android version.
 *
 */
public final class Provider extends java.security.Provider {
    
    public static final String PROVIDER_NAME = 
                                "JTLS";
    public static final String ALGORITHM = "GostTLS";
    public static final String KEYMANGER_ALG = "GostX509";
    public static final String TRUSTMANGER_ALG = "GostX509";

    private static String description =
        "ZalteVio JTLS provider(GostX509 key/trust factories, TLSv1)";

    /**
     * Evaluated during static initialisation, after description, so the constructor sees both
     * values.
     */
    public static final double PRODUCT_VERSION = readProductVersion();
    public static final String PRODUCT_RELEASE = readProductRelease();

    /**
     * If the Specification-Version value is not numeric, parseDouble throws NumberFormatException
     * and class initialisation fails.
     */
    private static double readProductVersion() {
        return Double.parseDouble
                (JarChecker.getFromManifest
                            (Provider.class,
                             "Specification-Version", "0.0"));
    }

    private static String readProductRelease() {
        return JarChecker.getFromManifest(Provider.class,
                                          "Release-Version", "0.0.0");
    }

    public Provider() {
        super(PROVIDER_NAME, PRODUCT_VERSION, description);
        // Runs after super, so the registrar receives a provider whose name, version and
        // description are already set.
        AccessController.doPrivileged(new ProviderRegistrar(this));
    }

    public static synchronized void install() {
        
    }
}
