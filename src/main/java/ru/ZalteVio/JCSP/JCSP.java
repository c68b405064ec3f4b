/*
 * Registers the provider's service table. Each put maps a service type and algorithm name to an
 * implementing class, which is loaded by name only when that service is requested through the
 * standard lookup. Registration runs inside doPrivileged so that the property writes can succeed
 * under a security manager. alias adds two entries per OID, a bare one and one prefixed with
 * "OID.", both pointing at the canonical name, so getInstance works with either form.
 */
package ru.ZalteVio.JCSP;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Провайдер JCSP: алгоритмы ГОСТ, выполняемые CSP (ключевые пары, подпись, фабрика
 * ключей, датчик случайных чисел, хранилища ключевых контейнеров и сертификатов).
 */
public final class JCSP extends Provider {

    public static final String PROVIDER_NAME = "JCSP";
    public static final String INFO = "ZalteVio CSP Java Provider";
    public static final double VERSION = 5.0;

    /**
     * KEY and SIGN are package prefixes joined to simple class names; a misspelt class name only
     * fails when that service is requested.
     */
    private static final String KEY = "ru.ZalteVio.JCSP.Key.";
    private static final String SIGN = "ru.ZalteVio.JCSP.Sign.";

    public JCSP() {
        super(PROVIDER_NAME, VERSION, INFO);
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                register();
                return null;
            }
        });
    }

    private void alias(String type, String alias, String name) {
        // For example, alias("MessageDigest", "1.2.643.2.2.9", "GOST3411") yields
        // Alg.Alias.MessageDigest.1.2.643.2.2.9 and Alg.Alias.MessageDigest.OID.1.2.643.2.2.9,
        // both naming GOST3411.
        put("Alg.Alias." + type + "." + alias, name);
        put("Alg.Alias." + type + ".OID." + alias, name);
    }

    private void register() {
        // key pair generators: key in a container (needs a CSP licence), ephemeral keys without one
        put("KeyPairGenerator.GOST3410_2012_256", KEY + "GostExchKeyPairGenerator2012_256");
        put("KeyPairGenerator.GOST3410_2012_512", KEY + "GostExchKeyPairGenerator2012_512");
        put("KeyPairGenerator.GOST3410EL", KEY + "GostExchKeyPairGenerator2001");
        put("KeyPairGenerator.GOST3410EPH_2012_256", KEY + "JCSPKeyPairGenerator2012_256");
        put("KeyPairGenerator.GOST3410EPH_2012_512", KEY + "JCSPKeyPairGenerator2012_512");
        put("KeyPairGenerator.GOST3410DHEPH_2012_256", KEY + "GostEphExchKeyPairGenerator2012_256");
        put("KeyPairGenerator.GOST3410DHEPH_2012_512", KEY + "GostEphExchKeyPairGenerator2012_512");
        // Only the three container generators get OID aliases; the EPH and DHEPH generators are
        // reachable by name alone.
        alias("KeyPairGenerator", "1.2.643.7.1.1.1.1", "GOST3410_2012_256");
        alias("KeyPairGenerator", "1.2.643.7.1.1.1.2", "GOST3410_2012_512");
        alias("KeyPairGenerator", "1.2.643.2.2.19", "GOST3410EL");

        // key factory
        for (String name : new String[] {"GOST3410_2012_256", "GOST3410_2012_512", "GOST3410EL",
            "GOST3410DH_2012_256", "GOST3410DH_2012_512", "GOST3410DHEL"})
            put("KeyFactory." + name, KEY + "JCSPGostKeyFactory");
        // One factory class serves all six key names, signature and exchange alike, so any
        // distinction between them is left to that class; only the three signature names get OID
        // aliases.
        alias("KeyFactory", "1.2.643.7.1.1.1.1", "GOST3410_2012_256");
        alias("KeyFactory", "1.2.643.7.1.1.1.2", "GOST3410_2012_512");
        alias("KeyFactory", "1.2.643.2.2.19", "GOST3410EL");

        // signatures
        put("Signature.GOST3411_2012_256withGOST3410_2012_256", SIGN + "JCSPGostElSign2012_256");
        put("Signature.GOST3411_2012_512withGOST3410_2012_512", SIGN + "JCSPGostElSign2012_512");
        put("Signature.GOST3411withGOST3410EL", SIGN + "JCSPGostElSign2001");
        put("Signature.ZalteVioSignature_2012_256", SIGN + "JCSPZalteVioSign2012_256");
        put("Signature.ZalteVioSignature_2012_512", SIGN + "JCSPZalteVioSign2012_512");
        put("Signature.ZalteVioSignature", SIGN + "JCSPZalteVioSign2001");
        // The three signature names registered just above have no OID aliases.
        alias("Signature", "1.2.643.7.1.1.3.2", "GOST3411_2012_256withGOST3410_2012_256");
        alias("Signature", "1.2.643.7.1.1.3.3", "GOST3411_2012_512withGOST3410_2012_512");
        alias("Signature", "1.2.643.2.2.3", "GOST3411withGOST3410EL");

        // digests and the GOST 28147-89 MAC
        put("MessageDigest.GOST3411", "ru.ZalteVio.JCSP.Digest.GostDigest94");
        put("MessageDigest.GOST3411_2012_256", "ru.ZalteVio.JCSP.Digest.GostDigest");
        put("MessageDigest.GOST3411_2012_512", "ru.ZalteVio.JCSP.Digest.GostDigest2012_512");
        alias("MessageDigest", "1.2.643.2.2.9", "GOST3411");
        alias("MessageDigest", "1.2.643.7.1.1.2.2", "GOST3411_2012_256");
        alias("MessageDigest", "1.2.643.7.1.1.2.3", "GOST3411_2012_512");
        put("Mac.GOST28147", "ru.ZalteVio.JCSP.Mac.GostImita");

        // random numbers of the CSP
        put("SecureRandom.CPRandom", "ru.ZalteVio.JCSP.Random.JCSPRandom");

        // key stores: containers on disk and trusted certificates
        put("KeyStore.HDIMAGE", "ru.ZalteVio.JCSP.KeyStore.HDImageStore");
        // The certificate store class comes from the JCP package rather than from JCSP.
        put("KeyStore.CertStore", "ru.ZalteVio.JCP.KeyStore.TrustStore");
    }
}
