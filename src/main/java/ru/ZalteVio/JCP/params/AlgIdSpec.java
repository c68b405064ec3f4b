/*
 * Describes a GOST key as its key OID plus elliptic-curve, digest and cipher parameter sets, each
 * wrapped in a ParamsSpec subclass. Every constructor funnels into the four-OID one, which
 * substitutes a default for any null OID, so the three parameter fields are never null. The
 * defaults depend on the key OID through defaultSign and defaultDigest, which in turn rely on
 * getKeySize; the crypt set always defaults to the CryptoPro A set. Instances are immutable and
 * compare by all four OIDs.
 */
package ru.ZalteVio.JCP.params;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Параметры ключа ГОСТ Р 34.10-2001/2012.
 */
public class AlgIdSpec implements AlgIdInterface, AlgorithmParameterSpec {

    /** ГОСТ Р 34.10-2001, ключ подписи. */
    public static final OID OID_19 = new OID("1.2.643.2.2.19");
    /** ГОСТ Р 34.10-2001, ключ обмена. */
    public static final OID OID_98 = new OID("1.2.643.2.2.98");
    /**
     * Key OIDs of the 2012 algorithms; only the two 512 entries make getKeySize return 512.
     */
    public static final OID OID_PARAMS_SIG_2012_256 = new OID("1.2.643.7.1.1.1.1");
    public static final OID OID_PARAMS_SIG_2012_512 = new OID("1.2.643.7.1.1.1.2");
    public static final OID OID_PARAMS_EXC_2012_256 = new OID("1.2.643.7.1.1.6.1");
    public static final OID OID_PARAMS_EXC_2012_512 = new OID("1.2.643.7.1.1.6.2");

    /**
     * All four fields are set once in the four-OID constructor and are never null afterwards.
     */
    private final OID keyOid;
    private final ParamsInterface signParams;
    private final ParamsInterface digestParams;
    private final ParamsInterface cryptParams;

    public AlgIdSpec(OID keyOid, OID signOid, OID digestOid, OID cryptOid) {
        // A null key OID falls back to OID_19, and that resolved value, not the argument, drives
        // the sign and digest defaults below.
        this.keyOid = keyOid != null ? keyOid : OID_19;
        this.signParams = new EllipticParamsSpec(signOid != null ? signOid : defaultSign(this.keyOid));
        this.digestParams = new DigestParamsSpec(digestOid != null ? digestOid : defaultDigest(this.keyOid));
        this.cryptParams = new CryptParamsSpec(cryptOid != null ? cryptOid
            : CryptParamsSpec.OID_Gost28147_89_CryptoPro_A_ParamSet);
    }

    /** Параметры по умолчанию для OID ключа. */
    public AlgIdSpec(OID keyOid) {
        this(keyOid, null, null, null);
    }

    /** Из ASN.1-идентификатора алгоритма открытого ключа (параметры — OID кривой и хэша). */
    public AlgIdSpec(ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier algId) {
        // The crypt set is never read from the ASN.1 data, so it always gets the default.
        this(new OID(algId.algorithm.value), paramOid(algId, 0), paramOid(algId, 1), null);
    }

    private static OID paramOid(ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier algId, int index) {
        // Absent parameters, a sequence too short for the index, or any failure while re-encoding
        // or parsing all give null, which the constructor then replaces with a default.
        if (algId.parameters == null)
            return null;
        try {
            // The asn1j parameters are BER-encoded and re-parsed with Bouncy Castle as a SEQUENCE
            // so that its elements can be reached by index.
            com.solnero.asn1j.runtime.Asn1BerEncodeBuffer buf = new com.solnero.asn1j.runtime.Asn1BerEncodeBuffer();
            algId.parameters.encode(buf, true);
            org.bouncycastle.asn1.ASN1Sequence seq = org.bouncycastle.asn1.ASN1Sequence.getInstance(buf.getMsgCopy());
            if (seq.size() <= index)
                return null;
            // An element that is not an object identifier throws inside getInstance, so it also
            // ends in null.
            return new OID(org.bouncycastle.asn1.ASN1ObjectIdentifier.getInstance(seq.getObjectAt(index)).getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the OIDs out of another spec. Each parameter getter must return non-null, so an
     * AlgIdSpecRSA passed here ends in a NullPointerException.
     */
    public AlgIdSpec(AlgIdInterface other) {
        this(other.getOID(), other.getSignParams().getOID(), other.getDigestParams().getOID(),
            other.getCryptParams().getOID());
    }

    /** Параметры ключа обмена ГОСТ Р 34.10-2001 по умолчанию. */
    public static AlgIdSpec getDHDefault() {
        // Uses the exchange key OID with the XchA curve; the digest falls back to HashVerbaO
        // through defaultDigest.
        return new AlgIdSpec(OID_98, EllipticParamsSpec.OID_CryptoPro_XchA, null, null);
    }

    /** Длина ключа (бит) для OID ключа. */
    public static int getKeySize(OID keyOid) {
        // Only the two 2012-512 parameter OIDs give 512. Every other OID, including null and
        // unknown ones, gives 256.
        return OID_PARAMS_SIG_2012_512.equals(keyOid) || OID_PARAMS_EXC_2012_512.equals(keyOid) ? 512 : 256;
    }

    /**
     * OID_98 is checked first and gives XchA. OID_PARAMS_SIG_2012_512 gives tc26 512 A, and OID_19
     * or OID_PARAMS_SIG_2012_256 gives CryptoPro A.
     */
    static OID defaultSign(OID keyOid) {
        if (OID_98.equals(keyOid))
            return EllipticParamsSpec.OID_CryptoPro_XchA;
        if (getKeySize(keyOid) == 512)
            return EllipticParamsSpec.OID_tc26_512_A;
        return EllipticParamsSpec.OID_CryptoPro_A;
    }

    /**
     * The two 2001 key OIDs get the 34.11-94 set HashVerbaO. Any other OID gets the 2012 hash
     * matching its key size, so an unknown OID gets the 256-bit one.
     */
    static OID defaultDigest(OID keyOid) {
        if (OID_19.equals(keyOid) || OID_98.equals(keyOid))
            return DigestParamsSpec.OID_HashVerbaO;
        return getKeySize(keyOid) == 512 ? DigestParamsSpec.OID_HashGost2012_512
            : DigestParamsSpec.OID_HashGost2012_256;
    }

    public OID getOID() {
        return keyOid;
    }

    public ParamsInterface getSignParams() {
        return signParams;
    }

    public ParamsInterface getDigestParams() {
        return digestParams;
    }

    public ParamsInterface getCryptParams() {
        return cryptParams;
    }

    public Object getDecoded() {
        return null;
    }

    /**
     * Compares all four OIDs through ParamsSpec.equals, which ignores the concrete ParamsSpec
     * subclass.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AlgIdSpec))
            return false;
        AlgIdSpec a = (AlgIdSpec) o;
        return keyOid.equals(a.keyOid) && signParams.equals(a.signParams)
            && digestParams.equals(a.digestParams) && cryptParams.equals(a.cryptParams);
    }

    /**
     * Uses only the key and curve, a subset of the fields that equals checks, so equal specs still
     * hash alike.
     */
    public int hashCode() {
        return keyOid.hashCode() * 31 + signParams.hashCode();
    }

    public String toString() {
        return keyOid + " (" + signParams + ", " + digestParams + ", " + cryptParams + ")";
    }
}
