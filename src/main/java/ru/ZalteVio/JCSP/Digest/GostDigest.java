/*
 * Computes digests in the CSP. The OID chosen at construction selects both the algorithm name
 * passed up and the CSP hash algorithm, and the CSP hash object is created lazily on the first
 * update or digest. A context without a container is opened at that first use and kept across
 * digests, while engineDigest and engineReset destroy only the hash object, so the next message
 * gets a fresh one. clone shares the context and counts holders in contextRefs, and clearContext
 * releases the context only when the last holder lets go.
 */
package ru.ZalteVio.JCSP.Digest;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.params.DigestParamsSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.Key.CspAlgorithms;
import ru.ZalteVio.JCSP.MSCAPI.CSPProv2001;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;
import ru.ZalteVio.JCSP.MSCAPI.MSException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Хэш, вычисляемый CSP (объект хэширования в контексте без контейнера). Алгоритм задаётся
 * OID набора параметров хэширования.
 */
public class GostDigest extends AbstractGostDigest {

    public static final OID OID_SHA1 = new OID("1.3.14.3.2.26");
    public static final OID OID_SHA256 = new OID("2.16.840.1.101.3.4.2.1");

    private OID digestOid;
    private CryptContext context;
    private AtomicInteger contextRefs;
    private CapiHash hash;

    public GostDigest() {
        this(DigestParamsSpec.OID_HashGost2012_256);
    }

    public GostDigest(OID digestOid) {
        super(nameOf(digestOid));
        this.digestOid = digestOid;
    }

    /** Имя алгоритма хэширования (как в JCP) по OID. */
    private static String nameOf(OID oid) {
        if (DigestParamsSpec.OID_HashGost2012_256.equals(oid))
            return ru.ZalteVio.JCP.JCP.GOST_DIGEST_2012_256_NAME;
        if (DigestParamsSpec.OID_HashGost2012_512.equals(oid))
            return ru.ZalteVio.JCP.JCP.GOST_DIGEST_2012_512_NAME;
        if (OID_SHA1.equals(oid))
            return ru.ZalteVio.JCP.JCP.DIGEST_SHA1;
        if (OID_SHA256.equals(oid))
            return ru.ZalteVio.JCP.JCP.DIGEST_SHA256;
        // Any OID not listed above gets the generic GOST digest name.
        return ru.ZalteVio.JCP.JCP.GOST_DIGEST_NAME;
    }

    /** Хэш по имени алгоритма подписи JCSP ("GenSHA1", "GenSHA256") или OID. */
    public static GostDigest forName(String digestType) {
        if ("GenSHA1".equals(digestType))
            return new GostDigest(OID_SHA1);
        if ("GenSHA256".equals(digestType))
            return new GostDigest(OID_SHA256);
        // A string starting with a digit is taken as a dotted OID, such as "1.2.643.7.1.1.2.3";
        // null, empty or any other name gives the default 2012 256-bit digest.
        if (digestType != null && digestType.length() > 0 && Character.isDigit(digestType.charAt(0)))
            return new GostDigest(new OID(digestType));
        return new GostDigest();
    }

    private CapiHash hash() {
        if (hash == null) {
            if (context == null) {
                context = new CSPProv2001();
                context.createWithoutContainer();
                // The count starts at 1 for this instance; clones add to it, so the shared context
                // outlives each copy until the last clearContext.
                contextRefs = new AtomicInteger(1);
            }
            try {
                hash = context.createHash(CspAlgorithms.hashAlgId(digestOid));
            } catch (MSException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return hash;
    }

    public void reset(OID digestParams) {
        // The current hash is destroyed before the OID changes, so the next hash object is created
        // for the new algorithm; a null argument keeps the old OID.
        engineReset();
        if (digestParams != null)
            digestOid = digestParams;
    }

    public OID getAlgorithmIdentifier() {
        return digestOid;
    }

    public void engineUpdate(byte input) {
        engineUpdate(new byte[] {input}, 0, 1);
    }

    public void engineUpdate(byte[] input, int offset, int len) {
        byte[] part = input;
        // hashData takes a length but no offset, so a slice that starts elsewhere is copied to a
        // new array first; with offset 0 the caller's array is passed as is and only its first len
        // bytes count.
        if (offset != 0) {
            part = new byte[len];
            System.arraycopy(input, offset, part, 0, len);
        }
        try {
            hash().hashData(part, len, 0);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] engineDigest() {
        byte[] value = hash().getHashValue();
        // Dropping the hash here makes the next update start a new message in a fresh hash object.
        engineReset();
        return value;
    }

    public void engineReset() {
        if (hash != null) {
            hash.destroy();
            hash = null;
        }
    }

    /** Освободить объект хэширования и контекст CSP. */
    public void clearContext() {
        engineReset();
        if (context != null) {
            // decrementAndGet makes only the holder that brings the count to zero release the
            // context; every holder still forgets its own reference.
            if (contextRefs.decrementAndGet() == 0)
                context.releaseContext(0);
            context = null;
            contextRefs = null;
        }
    }

    protected int engineGetDigestLength() {
        if (DigestParamsSpec.OID_HashGost2012_512.equals(digestOid))
            return 64;
        if (OID_SHA1.equals(digestOid))
            return 20;
        // Returns 64 bytes for 2012-512, 20 for SHA-1 and 32 for everything else, which covers
        // 2012-256, SHA-256 and the generic GOST digest.
        return 32;
    }

    public Object clone() throws CloneNotSupportedException {
        GostDigest copy = (GostDigest) super.clone();
        if (copy.context != null)
            copy.contextRefs.incrementAndGet();
        // The copy gets its own cloned hash object while the context stays shared.
        if (hash != null)
            copy.hash = (CapiHash) hash.clone();
        return copy;
    }
}
