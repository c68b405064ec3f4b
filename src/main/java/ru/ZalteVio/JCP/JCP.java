/*
 * Registers a java.security provider named "JCP" that maps algorithm names, OID aliases and key
 * store types to implementation class names, plus "KeySize" and "implementedIn" attributes. The
 * constructor has addProviderEntries fill an insertion-ordered map, then passes that map to
 * ProviderPopulator, which copies it into this provider's property table under
 * AccessController.doPrivileged. The version, release and build values are read from the jar
 * manifest when the class initializes, with a default passed in for each. Keys follow the Provider
 * conventions "Type.Name" for an implementation, "Alg.Alias.Type.alias" for an alias, and
 * "Type.Name attribute" for an attribute.
 */
package ru.ZalteVio.JCP;

import java.security.AccessController;
import java.security.Provider;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.ZalteVio.JCP.KeyStore.KeyStoreConfig;
import ru.ZalteVio.JCP.params.AlgIdSpecRSA;
import ru.ZalteVio.JCP.tools.JarChecker;

/**
 * Implementation of provider for notifying the java.security classes
 * of methods of algorithms supported by the current provider.
 */
public final class JCP extends Provider {

  public final static String PROVIDER_NAME = "JCP";
  public final static String INFO = "ZalteVio Java Provider";

  /**
   * Computed during static initialization, before any constructor runs. The attribute-name and
   * default constants it uses are declared further down, but they are constant expressions, so
   * their values are already set. If the Specification-Version value does not parse as a double,
   * such as a value with two dots, parseDouble throws and class initialization fails.
   */
  public final static double PRODUCT_VERSION = getProductVersion();
  public final static String PRODUCT_RELEASE = getProductRelease();
  public final static String PRODUCT_BUILD = getProductBuild();

  public final static String DIGEST_CP_SHA1 = "CP_SHA1";
  public final static String DIGEST_SHA1 = "SHA1";
  public final static String DIGEST_SHA1_OID = "1.3.14.3.2.26";
  /**
   * Prepended to standard names to form the "CP_" variants, e.g. SIGN_CP_SHA1_RSA_NAME becomes
   * "CP_SHA1withRSA" and CP_RSA_NAME becomes "CP_RSA".
   */
  public final static String CP_PREFIX = "CP_";
  public final static String EPHEMERAL_SUFFIX = "EPH";

  public final static String DIGEST_CP_SHA256 = "CP_SHA256";
  public final static String DIGEST_SHA256 = "SHA256";
  public final static String DIGEST_SHA256_OID = "2.16.840.1.101.3.4.2.1";

  public final static String DEFAULT_PRODUCT_VER = "0.0";
  public final static String DEFAULT_PRODUCT_RELEASE = "0.0.0";
  public final static String DEFAULT_BUILD = "0.0.0";
  /**
   * Атрибут jar файла с версией.
   */
  public final static String PRODUCT_VER_ATTR = "Specification-Version";

  /**
   * Атрибут Release-Version в jar файле.
   */
  public final static String PRODUCT_RELEASE_ATTR = "Release-Version";

  /**
   * Атрибут Implementation-Version в jar файле.
   */
  public final static String PRODUCT_BUILD_ATTR = "Implementation-Version";

  public final static String SIGN_SHA1_RSA_NAME = "SHA1withRSA";
  public final static String SIGN_CP_SHA1_RSA_NAME = CP_PREFIX +
      SIGN_SHA1_RSA_NAME;
  public final static String SIGN_ZALTEVIO_SHA1_RSA_NAME =
      "CryptoProSHA1withRSA";
  public final static String SIGN_SHA1_RSA_OID = "1.3.14.3.2.29";
  /**
   * Digest OID, the literal "with", then the RSA key OID from AlgIdSpecRSA. This gives
   * "1.3.14.3.2.26with" followed by that OID. The same digest-with-key pattern is used for the
   * GOST composite aliases below.
   */
  public final static String SIGN_SHA1_RSA_OID_WITH = DIGEST_SHA1_OID +
      "with" + AlgIdSpecRSA.OID_RSA;

  public final static String SIGN_SHA256_RSA_NAME = "SHA256withRSA";
  public final static String SIGN_CP_SHA256_RSA_NAME = CP_PREFIX +
      SIGN_SHA256_RSA_NAME;
  public final static String SIGN_ZALTEVIO_SHA256_RSA_NAME =
      "CryptoProSHA256withRSA";
  public final static String SIGN_SHA256_RSA_OID = "1.2.840.113549.1.1.11";
  public final static String SIGN_SHA256_RSA_OID_WITH = DIGEST_SHA256_OID +
      "with" + AlgIdSpecRSA.OID_RSA;

  public final static String GOST_DIGEST_NAME = "GOST3411";
  public final static String GOST_DIGEST_OID = "1.2.643.2.2.9";

  public final static String GOST_DIGEST_2012_256_NAME = "GOST3411_2012_256";
  public final static String GOST_DIGEST_2012_256_OID = "1.2.643.7.1.1.2.2";

  public final static String GOST_DIGEST_2012_512_NAME = "GOST3411_2012_512";
  public final static String GOST_DIGEST_2012_512_OID = "1.2.643.7.1.1.2.3";

  public final static String GOST_EL_KEY_OID = "1.2.643.2.2.19";

  public final static String GOST_PARAMS_SIG_2012_256_KEY_OID =
      "1.2.643.7.1.1.1.1";
  public final static String GOST_PARAMS_SIG_2012_512_KEY_OID =
      "1.2.643.7.1.1.1.2";

  public final static String GOST_PARAMS_EXC_2012_256_KEY_OID =
      "1.2.643.7.1.1.6.1";
  public final static String GOST_PARAMS_EXC_2012_512_KEY_OID =
      "1.2.643.7.1.1.6.2";

  public final static String GOST_CIPHER_OID = "1.2.643.2.2.21";
  public final static String GOST_EL_EPH_DEGREE_NAME = "GOST3410ELEPH";
  public final static String GOST_EPH_2012_256_NAME = "GOST3410EPH_2012_256";
  public final static String GOST_EPH_2012_512_NAME = "GOST3410EPH_2012_512";
  public final static String GOST_EL_2012_256_NAME = "GOST3410_2012_256";
  public final static String GOST_EL_2012_512_NAME = "GOST3410_2012_512";
  public final static String GOST_EL_DEGREE_NAME = "GOST3410EL";
  public final static String GOST_EL_DH_NAME = "GOST3410DHEL";

  public final static String GOST_EL_DH_EPH_NAME = "GOST3410DHELEPH";

  public final static String GOST_EPH_DH_2012_256_NAME =
      "GOST3410DHEPH_2012_256";

  public final static String GOST_EPH_DH_2012_512_NAME =
      "GOST3410DHEPH_2012_512";

  public final static String GOST_DH_2012_256_NAME =  "GOST3410DH_2012_256";
  public final static String GOST_DH_2012_512_NAME =  "GOST3410DH_2012_512";

  public final static String GOST_EL_DH_OID = "1.2.643.2.2.98";

  /**
   * The digest OID is written out here and equals GOST_DIGEST_OID, so the value is
   * "1.2.643.2.2.9with1.2.643.2.2.98". addProviderEntries registers it as a Signature alias for
   * GOST3411withGOST3410DHEL.
   */
  public final static String GOST_DH_SIGN_OID_WITH = "1.2.643.2.2.9with" +
      GOST_EL_DH_OID;

  public final static String GOST_EL_SIGN_NAME = "GOST3411withGOST3410EL";
  public final static String GOST_DHEL_SIGN_NAME = "GOST3411withGOST3410DHEL";

  public final static String GOST_SIGN_2012_256_NAME =
      "GOST3411_2012_256withGOST3410_2012_256";
  public final static String GOST_SIGN_2012_512_NAME =
      "GOST3411_2012_512withGOST3410_2012_512";

  public final static String GOST_SIGN_2012_256_OID =
      "1.2.643.7.1.1.3.2";

  public final static String GOST_SIGN_2012_512_OID =
      "1.2.643.7.1.1.3.3";

  public final static String GOST_SIGN_DH_2012_256_NAME =
      "GOST3411_2012_256withGOST3410DH_2012_256";

  public final static String GOST_SIGN_DH_2012_512_NAME =
      "GOST3411_2012_512withGOST3410DH_2012_512";

  public final static String GOST_EL_SIGN_OID = "1.2.643.2.2.3";
  /**
   * Evaluates to "1.2.643.2.2.9with1.2.643.2.2.19", the 2001-style digest OID joined to the key
   * OID.
   */
  public final static String GOST_EL_SIGN_OID_WITH = GOST_DIGEST_OID +
      "with" + GOST_EL_KEY_OID;

  /**
   * Evaluates to "1.2.643.7.1.1.2.2with1.2.643.7.1.1.1.1". The 512-bit form below follows the same
   * pattern with the ...2.3 digest and ...1.2 key OIDs.
   */
  public final static String GOST_EL_SIGN_2012_256_OID_WITH =
      GOST_DIGEST_2012_256_OID +
      "with" + GOST_PARAMS_SIG_2012_256_KEY_OID;

  public final static String GOST_EL_SIGN_2012_512_OID_WITH =
      GOST_DIGEST_2012_512_OID +
      "with" + GOST_PARAMS_SIG_2012_512_KEY_OID;

  public final static String RSA_NAME = "RSA";
  public static final String CP_RSA_NAME = CP_PREFIX + "RSA";

  public final static String ZALTEVIO_SIGN_NAME = "ZalteVioSignature";

  public final static String ZALTEVIO_SIGN_2012_256_NAME =
      "ZalteVioSignature_2012_256";

  public final static String ZALTEVIO_SIGN_2012_512_NAME =
      "ZalteVioSignature_2012_512";

  public final static String RAW_ZALTEVIO_SIGN_NAME =
      "NONEwithZalteVioSignature";

  public final static String RAW_ZALTEVIO_SIGN_2012_256_NAME =
      "NONEwithZalteVioSignature_2012_256";

  public final static String RAW_ZALTEVIO_SIGN_2012_512_NAME =
      "NONEwithZalteVioSignature_2012_512";

  public final static String RAW_GOST_EL_SIGN_NAME = "NONEwithGOST3410EL";
  public final static String RAW_GOST_DHEL_SIGN_NAME = "NONEwithGOST3410DHEL";
  /**
   * Matches the leading "NONE" of every RAW_* signature name above, such as "NONEwithGOST3410EL".
   */
  public static final String RAW_PREFIX = "NONE";

  public final static String RAW_GOST_SIGN_2012_256_NAME =
      "NONEwithGOST3410_2012_256";
  public final static String RAW_GOST_SIGN_2012_512_NAME =
      "NONEwithGOST3410_2012_512";

  public final static String RAW_GOST_SIGN_DH_2012_256_NAME =
      "NONEwithGOST3410DH_2012_256";

  public final static String RAW_GOST_SIGN_DH_2012_512_NAME =
      "NONEwithGOST3410DH_2012_512";

  public static final String PROVIDER_PATH = "ru.ZalteVio.JCP.";
  public static final String KEY_STORE_PREFIX = "KeyStore.";
  public final static String FLOPPY_STORE_NAME = "FloppyStore";
  public final static String MEMORY_STORE_NAME = "MemoryStore";
  public static final String HD_STORE_NAME = "HDImageStore";

  public final static String CERT_STORE_NAME = "CertStore";

  /**
   * Binary name of the numbered nested MemoryStore classes. "$" separates the nested class from
   * its outer class. The registration loop builds the same names by appending an index 0 to
   * STATIC_STORE_AMOUNT-1.
   */
  public static final String MEMORY_STORE_CLASS_PREFIX =
      "ru.ZalteVio.JCP.KeyStore.MemoryStore$MemoryStore";

  /**
   * Number of numbered memory stores registered, so the names run from "MemoryStore0" through
   * "MemoryStore9".
   */
  public final static int STATIC_STORE_AMOUNT = 10;

  public static final String CERTIFICATE_FACTORY_NAME = "X.509";

  public final static String CP_RANDOM = "CPRandom";

  /**
   * The leading space is part of the Provider attribute-key format "Type.Name attribute", e.g.
   * "Signature.ZalteVioSignature implementedIn".
   */
  public static final String IMPLEMENTED_IN = " implementedIn";

  /**
   * Captured once when the class initializes. A nanoTime value only means something when compared
   * with another nanoTime reading in the same JVM.
   */
  public static final long startTime = System.nanoTime();
  /**
   * Stays null until setAndroidPrefix is called. The setter replaces any earlier value without
   * checking it, null included.
   */
  public static String ANDROID_APP_DIR_PREFIX = null;
  public static void setAndroidPrefix(String prefix){
    ANDROID_APP_DIR_PREFIX = prefix;
  }

  /**
   * Creates an instance of the <code>JCP</code> provider. <br>
   * Entries for provider equipment classes of cryptographic methods are
   * registered.
   */
  public JCP() {
    // Uses the Provider(String, double, String) constructor, so PRODUCT_VERSION must already hold
    // the parsed manifest number, or 0.0 from the "0.0" default.
    super(PROVIDER_NAME, PRODUCT_VERSION, INFO);
    // A LinkedHashMap keeps the order of the puts, so putAll adds entries in the order
    // addProviderEntries writes them. The capacity of 16 is only a starting size, and the map
    // grows as needed.
    Map entries = new LinkedHashMap(16);
    addProviderEntries(entries);
    // Provider.putAll may need security permissions when a security manager is installed.
    // doPrivileged runs it with this code's own permissions. The map is copied in this single
    // call, so every entry must be in place beforehand.
    AccessController.doPrivileged(new ProviderPopulator(this, entries));
  }

  /**
   * Each put either maps "Type.Name" to a class name, "Alg.Alias.Type.alias" to a standard name
   * registered here, or "Type.Name attribute" to a string value. A repeated key replaces the
   * earlier value. Most OIDs are aliased twice, bare and with an "OID." prefix, so both lookup
   * strings resolve. The exception is the composite "with" aliases, which are registered bare
   * only.
   */
  private static void addProviderEntries(Map entries) {
    // GOST digest
    entries.put("MessageDigest." + GOST_DIGEST_NAME,
        "ru.ZalteVio.JCP.Digest.GostDigest");
    // With these two aliases, getInstance("1.2.643.2.2.9") and getInstance("OID.1.2.643.2.2.9")
    // both resolve to GOST3411.
    entries.put("Alg.Alias.MessageDigest.1.2.643.2.2.9", GOST_DIGEST_NAME);
    entries.put("Alg.Alias.MessageDigest.OID.1.2.643.2.2.9", GOST_DIGEST_NAME);

    //2012_256 GOST digest
    entries.put("MessageDigest." + GOST_DIGEST_2012_256_NAME,
        "ru.ZalteVio.JCP.Digest.GostDigest2012_256");

    entries.put("Alg.Alias.MessageDigest.1.2.643.7.1.1.2.2",
        GOST_DIGEST_2012_256_NAME);

    entries.put("Alg.Alias.MessageDigest.OID.1.2.643.7.1.1.2.2",
        GOST_DIGEST_2012_256_NAME);

    //2012_512 GOST digest
    entries.put("MessageDigest." + GOST_DIGEST_2012_512_NAME,
        "ru.ZalteVio.JCP.Digest.GostDigest2012_512");

    entries.put("Alg.Alias.MessageDigest.1.2.643.7.1.1.2.3",
        GOST_DIGEST_2012_512_NAME);

    entries.put("Alg.Alias.MessageDigest.OID.1.2.643.7.1.1.2.3",
        GOST_DIGEST_2012_512_NAME);

    // CPRandom
    entries.put("SecureRandom." + CP_RANDOM,
        "ru.ZalteVio.JCP.Random.CPRandom");

    // ZalteVio Signature
    entries.put("Signature." + ZALTEVIO_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.ZalteVioSign");

    entries.put("Signature." + RAW_ZALTEVIO_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.RawZalteVioSign");

    // GOST EL Signature
    entries.put("Signature." + GOST_EL_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign");

    // The DHEL signature name maps to the same GostElSign class as the EL name, so both names
    // share one implementation. The raw pair below and the 2012 pairs follow the same pattern.
    entries.put("Signature." + GOST_DHEL_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign");

    entries.put("Signature." + RAW_GOST_EL_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign");

    entries.put("Signature." + RAW_GOST_DHEL_SIGN_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign");

    // ZalteVio Signature 2012_256
    entries.put("Signature." + ZALTEVIO_SIGN_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.ZalteVioSign2012_256");

    entries.put("Signature." + RAW_ZALTEVIO_SIGN_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.RawZalteVioSign2012_256");

    // GOST EL Signature 2012_256
    entries.put("Signature." + GOST_SIGN_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign2012_256");

    // The 2012_256 exchange-key signature name reuses GostElSign2012_256, just as the DHEL name
    // reuses GostElSign.
    entries.put("Signature." + GOST_SIGN_DH_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign2012_256");

    entries.put("Signature." + RAW_GOST_SIGN_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign2012_256");

    entries.put("Signature." + RAW_GOST_SIGN_DH_2012_256_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign2012_256");

    // ZalteVio Signature 2012_512
    entries.put("Signature." + ZALTEVIO_SIGN_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.ZalteVioSign2012_512");

    entries.put("Signature." + RAW_ZALTEVIO_SIGN_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.RawZalteVioSign2012_512");

    // GOST EL Signature 2012_512
    entries.put("Signature." + GOST_SIGN_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign2012_512");

    entries.put("Signature." + GOST_SIGN_DH_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.GostElSign2012_512");

    entries.put("Signature." + RAW_GOST_SIGN_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign2012_512");

    entries.put("Signature." + RAW_GOST_SIGN_DH_2012_512_NAME,
        "ru.ZalteVio.JCP.Sign.RawGostElSign2012_512");

    // The pure signature-algorithm OIDs resolve to the digest-with-key names. For example,
    // "1.2.643.2.2.3" resolves to GOST3411withGOST3410EL.
    entries.put("Alg.Alias.Signature." + GOST_EL_SIGN_OID, GOST_EL_SIGN_NAME);
    entries.put("Alg.Alias.Signature.OID." + GOST_EL_SIGN_OID,
        GOST_EL_SIGN_NAME);

    entries.put("Alg.Alias.Signature." + GOST_SIGN_2012_256_OID,
        GOST_SIGN_2012_256_NAME);
    entries.put("Alg.Alias.Signature.OID." + GOST_SIGN_2012_256_OID,
        GOST_SIGN_2012_256_NAME);

    entries.put("Alg.Alias.Signature." + GOST_SIGN_2012_512_OID,
        GOST_SIGN_2012_512_NAME);
    entries.put("Alg.Alias.Signature.OID." + GOST_SIGN_2012_512_OID,
        GOST_SIGN_2012_512_NAME);

    // Composite aliases let the "digestOIDwithkeyOID" strings built above resolve too. For
    // example, "1.2.643.2.2.9with1.2.643.2.2.19" resolves to GOST3411withGOST3410EL.
    entries.put("Alg.Alias.Signature." + GOST_EL_SIGN_OID_WITH,
        GOST_EL_SIGN_NAME);
    entries.put("Alg.Alias.Signature." + GOST_DH_SIGN_OID_WITH,
        GOST_DHEL_SIGN_NAME);

    entries.put("Alg.Alias.Signature." + GOST_EL_SIGN_2012_256_OID_WITH,
        GOST_SIGN_2012_256_NAME);

    entries.put("Alg.Alias.Signature." + GOST_EL_SIGN_2012_512_OID_WITH,
        GOST_SIGN_2012_512_NAME);

    // GOST EL KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EL_DEGREE_NAME,
        "ru.ZalteVio.JCP.Key.GostKeyPairGenerator");

    //2012_256 KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EL_2012_256_NAME,
        "ru.ZalteVio.JCP.Key.GostKeyPairGenerator2012_256");

    //2012_512 KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EL_2012_512_NAME,
        "ru.ZalteVio.JCP.Key.GostKeyPairGenerator2012_512");

    // GOST EL EPH KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EL_EPH_DEGREE_NAME,
        "ru.ZalteVio.JCP.Key.GostEphKeyPairGenerator");

    //2012_256 EPH KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EPH_2012_256_NAME,
        "ru.ZalteVio.JCP.Key.GostEphKeyPairGenerator2012_256");

    //2012_512 EPH KeyPairGenerator
    entries.put("KeyPairGenerator." + GOST_EPH_2012_512_NAME,
        "ru.ZalteVio.JCP.Key.GostEphKeyPairGenerator2012_512");

    // Only the signature-key OIDs get KeyPairGenerator aliases here. The exchange-key OIDs are
    // aliased for KeyFactory further down.
    entries.put("Alg.Alias.KeyPairGenerator." + GOST_EL_KEY_OID,
        GOST_EL_DEGREE_NAME);
    entries.put("Alg.Alias.KeyPairGenerator.OID." + GOST_EL_KEY_OID,
        GOST_EL_DEGREE_NAME);

    entries.put("Alg.Alias.KeyPairGenerator." + GOST_PARAMS_SIG_2012_256_KEY_OID,
        GOST_EL_2012_256_NAME);
    entries.put("Alg.Alias.KeyPairGenerator.OID." +
                    GOST_PARAMS_SIG_2012_256_KEY_OID,
        GOST_EL_2012_256_NAME);

    entries.put("Alg.Alias.KeyPairGenerator." +
                    GOST_PARAMS_SIG_2012_512_KEY_OID,
        GOST_EL_2012_512_NAME);
    entries.put("Alg.Alias.KeyPairGenerator.OID." +
                    GOST_PARAMS_SIG_2012_512_KEY_OID,
        GOST_EL_2012_512_NAME);

        // GOST EL KeyFactory
        entries.put("KeyFactory." + GOST_EL_DEGREE_NAME,
                    "ru.ZalteVio.JCP.Key.GostKeyFactory");

    // One GostKeyFactory class serves the 2001-style name and both 2012 names.
    entries.put("KeyFactory." + GOST_EL_2012_256_NAME,
        "ru.ZalteVio.JCP.Key.GostKeyFactory");

    entries.put("KeyFactory." + GOST_EL_2012_512_NAME,
        "ru.ZalteVio.JCP.Key.GostKeyFactory");

    entries.put("Alg.Alias.KeyFactory." + GOST_EL_KEY_OID, GOST_EL_DEGREE_NAME);
    entries.put("Alg.Alias.KeyFactory.OID." + GOST_EL_KEY_OID,
        GOST_EL_DEGREE_NAME);

    entries.put("Alg.Alias.KeyFactory." + GOST_PARAMS_SIG_2012_256_KEY_OID,
        GOST_EL_2012_256_NAME);
    entries.put("Alg.Alias.KeyFactory.OID." + GOST_PARAMS_SIG_2012_256_KEY_OID,
        GOST_EL_2012_256_NAME);

    entries.put("Alg.Alias.KeyFactory." + GOST_PARAMS_SIG_2012_512_KEY_OID,
        GOST_EL_2012_512_NAME);
    entries.put("Alg.Alias.KeyFactory.OID." + GOST_PARAMS_SIG_2012_512_KEY_OID,
        GOST_EL_2012_512_NAME);

    // EL Agreement KeyFactory
    entries.put("KeyFactory." + GOST_EL_DH_NAME,
        "ru.ZalteVio.JCP.Key.GostExchKeyFactory");

    // GostExchKeyFactory likewise serves all three key-agreement names.
    entries.put("KeyFactory." + GOST_DH_2012_256_NAME,
        "ru.ZalteVio.JCP.Key.GostExchKeyFactory");

    entries.put("KeyFactory." + GOST_DH_2012_512_NAME,
        "ru.ZalteVio.JCP.Key.GostExchKeyFactory");

    // Each exchange-key OID maps to its agreement KeyFactory name, e.g. "1.2.643.7.1.1.6.1" maps
    // to GOST3410DH_2012_256. Each OID is registered bare here and with the "OID." prefix below.
    entries.put("Alg.Alias.KeyFactory." + GOST_EL_DH_OID, GOST_EL_DH_NAME);

    entries.put("Alg.Alias.KeyFactory." + GOST_PARAMS_EXC_2012_256_KEY_OID,
        GOST_DH_2012_256_NAME);

    entries.put("Alg.Alias.KeyFactory." + GOST_PARAMS_EXC_2012_512_KEY_OID,
        GOST_DH_2012_512_NAME);

    entries.put("Alg.Alias.KeyFactory.OID." + GOST_EL_DH_OID, GOST_EL_DH_NAME);

    entries.put("Alg.Alias.KeyFactory.OID." + GOST_PARAMS_EXC_2012_256_KEY_OID,
        GOST_DH_2012_256_NAME);

    entries.put("Alg.Alias.KeyFactory.OID." + GOST_PARAMS_EXC_2012_512_KEY_OID,
        GOST_DH_2012_512_NAME);

//////////////// KEYSTORE/////////////////////////////////////
    KeyStoreConfig.registerStoreWithoutLogger(entries);

    // JCP MemoryStore
    entries.put(KEY_STORE_PREFIX + MEMORY_STORE_NAME,
        PROVIDER_PATH + "KeyStore.MemoryStore");

    // Registers "KeyStore.MemoryStore0" to "KeyStore.MemoryStore9", each mapped to the nested
    // class MemoryStore$MemoryStoreN. Because these puts come after
    // KeyStoreConfig.registerStoreWithoutLogger, they replace any entry it wrote under the same
    // key.
    for (int i = 0; i < STATIC_STORE_AMOUNT; i++){
      entries.put(KEY_STORE_PREFIX + MEMORY_STORE_NAME + i,
          PROVIDER_PATH + "KeyStore.MemoryStore$MemoryStore" + i);
    }


    // JCP TrustStore
    entries.put("KeyStore." + CERT_STORE_NAME,
        PROVIDER_PATH + "KeyStore.TrustStore");
//////////////// END KEYSTORE/////////////////////////////////////

    entries.put("Signature." + ZALTEVIO_SIGN_NAME + " KeySize", "1024");
    // KeySize attribute values are stored as strings. The 2001-style and 2012_256 names get
    // "1024".
    entries.put("KeyPairGenerator." + GOST_EL_DEGREE_NAME + " KeySize", "1024");
    entries.put("AlgorithmParameterGenerator." + GOST_EL_DEGREE_NAME +
                    " KeySize", "1024");

    entries.put("Signature." + ZALTEVIO_SIGN_2012_256_NAME + " KeySize",
        "1024");

    entries.put("KeyPairGenerator." + GOST_EL_2012_256_NAME + " KeySize",
        "1024");

    entries.put("AlgorithmParameterGenerator." + GOST_EL_2012_256_NAME +
                    " KeySize", "1024");

    // The 2012_512 names get "2048" in place of "1024".
    entries.put("Signature." + ZALTEVIO_SIGN_2012_512_NAME + " KeySize",
        "2048");

    entries.put("KeyPairGenerator." + GOST_EL_2012_512_NAME + " KeySize",
        "2048");

    entries.put("AlgorithmParameterGenerator." + GOST_EL_2012_512_NAME +
                    " KeySize", "2048");

    // Marks the listed Signature, KeyPairGenerator, MessageDigest, AlgorithmParameters, KeyFactory
    // and SecureRandom names as implemented in "Software".
    entries.put("Signature." + ZALTEVIO_SIGN_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("KeyPairGenerator." + GOST_EL_DEGREE_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("Signature." + ZALTEVIO_SIGN_2012_256_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("KeyPairGenerator." + GOST_EL_2012_256_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("Signature." + ZALTEVIO_SIGN_2012_512_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("KeyPairGenerator." + GOST_EL_2012_512_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("MessageDigest." + GOST_DIGEST_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("AlgorithmParameters." + GOST_DIGEST_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("MessageDigest." + GOST_DIGEST_2012_256_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("AlgorithmParameters." + GOST_DIGEST_2012_256_NAME +
                    IMPLEMENTED_IN, "Software");

    entries.put("MessageDigest." + GOST_DIGEST_2012_512_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("AlgorithmParameters." + GOST_DIGEST_2012_512_NAME +
                    IMPLEMENTED_IN, "Software");

    entries.put("KeyFactory." + GOST_EL_DEGREE_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("KeyFactory." + GOST_EL_2012_256_NAME + IMPLEMENTED_IN,
        "Software");

    entries.put("KeyFactory." + GOST_EL_2012_512_NAME + IMPLEMENTED_IN,
        "Software");

    // This is the last put, and nothing is copied into the provider until the constructor's
    // doPrivileged call.
    entries.put("SecureRandom." + CP_RANDOM + IMPLEMENTED_IN, "Software");
  }

  /**
   * Reads Implementation-Version from the manifest found through JCP.class, with DEFAULT_BUILD
   * passed as the fallback.
   */
  public static String getProductBuild(){
    return
        JarChecker.getFromManifest(JCP.class, PRODUCT_BUILD_ATTR,
            DEFAULT_BUILD);
  }

  /**
   * Reads Release-Version in the same way, with DEFAULT_PRODUCT_RELEASE passed as the fallback.
   */
  public static String getProductRelease(){
    return
        JarChecker.getFromManifest(JCP.class, PRODUCT_RELEASE_ATTR,
            DEFAULT_PRODUCT_RELEASE);
  }

  /**
   * Converts the manifest string to a double. For example, "5.0" becomes 5.0, and the "0.0"
   * fallback becomes 0.0. A string with more than one dot makes parseDouble throw
   * NumberFormatException.
   */
  public static double getProductVersion(){
    return Double.parseDouble(JarChecker.getFromManifest(JCP.class,
        PRODUCT_VER_ATTR, DEFAULT_PRODUCT_VER));
  }

}
