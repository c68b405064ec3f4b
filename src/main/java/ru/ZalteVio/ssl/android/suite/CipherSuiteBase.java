/*
 * Holds the per-suite data of the GOST TLS cipher suites and the static tables they are registered
 * in. The static block constructs three suites in preference order. init sets a suite's flags and
 * files it by 16-bit number and by name, putting it in either the legacy or the regular name
 * table. The key helpers read a key's OID, from its encoding or else its name, and map it to
 * signature, ephemeral-key and key-agreement algorithm names. Providers come from cpSSLConfig.
 */
package ru.ZalteVio.ssl.android.suite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCP.params.ParamsInterface;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

/**
 * Данные набора шифров TLS ГОСТ и таблицы наборов: по номеру и по имени.
 */
public abstract class CipherSuiteBase {

    /**
     * Keyed by the suite number hi<<8|lo as an Integer, for example 0x00,0x81 gives 0x0081. A
     * second suite with the same number replaces the first.
     */
    protected static final Map suitesById = new HashMap();
    /**
     * Insertion order is kept, so iteration follows registration order, most preferred first.
     */
    protected static final Map suitesByName = new LinkedHashMap();
    protected static final Map legacySuitesByName = new LinkedHashMap();
    /** Разрешены ли устаревшие наборы (SSL3_CK_GVO). */
    protected static boolean legacyAllowed = false;

    protected String name;
    protected int id_hi;
    protected int id_lo;
    protected int priority;
    protected int bulk;
    protected int mac;
    protected String digest;
    protected int keyalg;
    protected ParamsInterface params;
    protected byte[] ukmLabel;
    protected boolean strong;
    protected boolean usable;
    protected boolean legacyUsable;
    protected boolean clientKeyUsed;
    protected byte[] clientFinishedLabel = "client finished".getBytes(StandardCharsets.US_ASCII);
    protected byte[] serverFinishedLabel = "server finished".getBytes(StandardCharsets.US_ASCII);

    static {
        // the GOST suites of JTLS, most preferred first
        new ru.ZalteVio.ssl.android.gost.GostTlsCipherSuite("TLS_CIPHER_2012", 0xFF, 0x85);
        new ru.ZalteVio.ssl.android.gost.GostTlsCipherSuite("TLS_CIPHER_2001", 0x00, 0x81);
        new ru.ZalteVio.ssl.android.gost.GostTlsCipherSuite("SSL3_CK_GVO", 0x00, 0x80);
    }

    /** Флаги применимости набора. */
    protected abstract void initFlags();

    /** Зарегистрировать набор в таблицах. */
    protected void init() {
        // Flags are set before the suite appears in any table. The lock on suitesById also guards
        // the two name maps.
        initFlags();
        synchronized (suitesById) {
            suitesById.put((id_hi & 0xFF) << 8 | (id_lo & 0xFF), this);
            // Names starting with SSL3_CK_GVO go to the legacy table unless they end in _KB2. So
            // SSL3_CK_GVO is legacy, while SSL3_CK_GVO_KB2 would be regular.
            if (name.startsWith("SSL3_CK_GVO") && !name.endsWith("_KB2"))
                legacySuitesByName.put(name, this);
            else
                suitesByName.put(name, this);
            // Priority is the id table's size after the put, so the first distinct number gets 1
            // and the second gets 2; registering a number again does not raise the size.
            priority = suitesById.size();
        }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        // Masking each byte keeps the result within 0..0xFFFF even if a byte field holds a
        // negative or wider value.
        return (id_hi & 0xFF) << 8 | (id_lo & 0xFF);
    }

    public String getDigestName() {
        return digest;
    }

    /** Используются ли параметры хэша самого алгоритма (ГОСТ Р 34.11-2012), а не набора «КриптоПро». */
    public boolean usesOwnDigestParams() {
        return digest != null && digest.contains("2012");
    }

    public AlgorithmParameterSpec getKeyGenParams() {
        // A params object that is not an AlgorithmParameterSpec fails here with
        // ClassCastException.
        return (AlgorithmParameterSpec) params;
    }

    public String getRandomProvider() {
        return cpSSLConfig.getDefaultEncryptionSSLProvider();
    }

    public String getKeyProvider(Certificate certificate) {
        return cpSSLConfig.getDefaultEncryptionSSLProvider();
    }

    /** Провайдер ключа: ключи JCSP обрабатывает JCSP. */
    public String getProviderName(PublicKey key) {
        return key.getClass().getName().startsWith("ru.ZalteVio.JCSP.") ? cpSSLConfig.JCSP
            : cpSSLConfig.getDefaultDigestSignatureSSLProvider();
    }

    private static String keyOid(Key key) {
        // The encoded form is tried first: SubjectPublicKeyInfo for public keys and PrivateKeyInfo
        // for anything else. A parse error falls through to the name-based guess below.
        byte[] enc = key.getEncoded();
        if (enc != null) {
            try {
                if (key instanceof PublicKey)
                    return SubjectPublicKeyInfo.getInstance(enc).getAlgorithm().getAlgorithm().getId();
                return PrivateKeyInfo.getInstance(enc).getPrivateKeyAlgorithm().getAlgorithm().getId();
            } catch (RuntimeException ignored) {
            }
        }
        // Falls back on the algorithm name: a name containing 2012_512 or 2012_256 maps to that
        // signature OID, and any other name maps to OID_19.
        String alg = key.getAlgorithm();
        if (alg.contains("2012_512"))
            return AlgIdSpec.OID_PARAMS_SIG_2012_512.toString();
        if (alg.contains("2012_256"))
            return AlgIdSpec.OID_PARAMS_SIG_2012_256.toString();
        return AlgIdSpec.OID_19.toString();
    }

    private static int keySize(String oid) {
        return AlgIdSpec.getKeySize(new OID(oid));
    }

    private static boolean is2001(String oid) {
        // Only OIDs under this prefix count as 2001 keys; every other OID is treated as 2012 and
        // split by key size.
        return oid.startsWith("1.2.643.2.2.");
    }

    /** Имя алгоритма подписи для ключа. */
    public String getKeyAlgorithm(PrivateKey key) {
        return signatureName(keyOid(key));
    }

    public String getKeyAlgorithm(PublicKey key) {
        return signatureName(keyOid(key));
    }

    private static String signatureName(String oid) {
        if (is2001(oid))
            return "GOST3411withGOST3410EL";
        // Key size 512 picks the 512 name; any other size, including an unrecognised one, picks
        // the 256 name.
        return keySize(oid) == 512 ? "GOST3411_2012_512withGOST3410_2012_512"
            : "GOST3411_2012_256withGOST3410_2012_256";
    }

    /** Имя генератора эфемерного ключа для ключа сертификата сервера. */
    public String getKeyAlgorithm(Certificate certificate) {
        String oid = keyOid(certificate.getPublicKey());
        if (is2001(oid))
            return "GOST3410ELEPH";
        return keySize(oid) == 512 ? "GOST3410EPH_2012_512" : "GOST3410EPH_2012_256";
    }

    /** Имя алгоритма согласования ключей для ключа. */
    public String getKeyAgreementName(Key key) {
        // Private and public keys both go through keyOid, so either side of an agreement gets the
        // same name for the same parameters, using the same 2001-or-size choice as the signature
        // names.
        String oid = keyOid(key);
        if (is2001(oid))
            return "GOST3410DHEL";
        return keySize(oid) == 512 ? "GOST3410DH_2012_512" : "GOST3410DH_2012_256";
    }

    /** Параметры открытого ключа сертификата. */
    public AlgIdInterface getKeyParams(Certificate certificate) throws IOException {
        try {
            AlgorithmIdentifier alg = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded())
                .getAlgorithm();
            OID keyOid = new OID(alg.getAlgorithm().getId());
            OID curve = null;
            OID digestOid = null;
            // When the parameters are a sequence, its first element is the curve and its second,
            // if present, is the digest; any other parameters leave both null.
            if (alg.getParameters() instanceof ASN1Sequence) {
                ASN1Sequence p = (ASN1Sequence) alg.getParameters();
                curve = new OID(ASN1ObjectIdentifier.getInstance(p.getObjectAt(0)).getId());
                if (p.size() > 1)
                    digestOid = new OID(ASN1ObjectIdentifier.getInstance(p.getObjectAt(1)).getId());
            }
            return new AlgIdSpec(keyOid, curve, digestOid, null);
        } catch (RuntimeException e) {
            throw new IOException("Неверный открытый ключ сертификата", e);
        }
    }

    /** OID по имени алгоритма ключа (или сама строка, если это не имя). */
    public String getOidString(String name) {
        if ("GOST3410_2012_256".equals(name))
            return AlgIdSpec.OID_PARAMS_SIG_2012_256.toString();
        if ("GOST3410_2012_512".equals(name))
            return AlgIdSpec.OID_PARAMS_SIG_2012_512.toString();
        if ("GOST3410DH_2012_256".equals(name))
            return AlgIdSpec.OID_PARAMS_EXC_2012_256.toString();
        if ("GOST3410DH_2012_512".equals(name))
            return AlgIdSpec.OID_PARAMS_EXC_2012_512.toString();
        if ("GOST3410EL".equals(name))
            return AlgIdSpec.OID_19.toString();
        if ("GOST3410DHEL".equals(name))
            return AlgIdSpec.OID_98.toString();
        // Names not listed come back unchanged, so an OID string passed in is returned as it is.
        return name;
    }
}
