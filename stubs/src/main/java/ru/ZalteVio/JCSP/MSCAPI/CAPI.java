// Stand-in for the native CSP (libcspjni crypt functions): a Java CSP over BouncyCastle with key containers in files.
package ru.ZalteVio.JCSP.MSCAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECGOST3410_2012Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Memoable;

/**
 * Crypt functions of the CSP. Every function returns 0 on success or a CryptoAPI error code.
 * Contexts, keys and hashes are addressed by handles. Key containers live in the store folder
 * (one file a container); the private key in a container is sealed with a key derived from
 * the container's PIN, so a wrong PIN cannot open it.
 */
public final class CAPI {

    public static final int NTE_BAD_UID = 0x80090001;
    public static final int NTE_BAD_HASH = 0x80090002;
    public static final int NTE_BAD_KEY = 0x80090003;
    public static final int NTE_BAD_LEN = 0x80090004;
    public static final int NTE_BAD_DATA = 0x80090005;
    public static final int NTE_BAD_SIGNATURE = 0x80090006;
    public static final int NTE_BAD_ALGID = 0x80090008;
    public static final int NTE_BAD_FLAGS = 0x80090009;
    public static final int NTE_BAD_TYPE = 0x8009000A;
    public static final int NTE_BAD_KEY_STATE = 0x8009000B;
    public static final int NTE_NO_KEY = 0x8009000D;
    public static final int NTE_BAD_KEYSET = 0x80090016;
    public static final int NTE_EXISTS = 0x8009000F;
    public static final int NTE_PERM = 0x80090010;
    public static final int NTE_NOT_SUPPORTED = 0x80090029;
    public static final int NTE_FAIL = 0x80090020;
    public static final int SCARD_W_WRONG_CHV = 0x8010006B;
    public static final int ERROR_MORE_DATA = 234;

    public static final int CRYPT_VERIFYCONTEXT = 0xF0000000;
    public static final int CRYPT_NEWKEYSET = 0x8;
    public static final int CRYPT_DELETEKEYSET = 0x10;
    public static final int CRYPT_EXPORTABLE = 0x1;

    public static final int AT_KEYEXCHANGE = 1;
    public static final int AT_SIGNATURE = 2;

    public static final int CALG_GR3411 = 0x801E;
    public static final int CALG_GR3411_2012_256 = 0x8021;
    public static final int CALG_GR3411_2012_512 = 0x8022;
    public static final int CALG_SHA1 = 0x8004;
    public static final int CALG_SHA_256 = 0x800C;

    public static final int HP_HASHVAL = 2;
    public static final int HP_HASHSIZE = 4;
    public static final int HP_OID = 10;

    /** Strengthened key usage control: 0 off, 1 on. */
    public static int StrengthenedKeyUsageControlState = 0;

    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<Long, Object>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile File storeDir = new File(System.getProperty("java.io.tmpdir"), "csp-hdimage");
    private static final byte[] POOL = new byte[64];
    private static int poolEvents;

    private CAPI() {
    }

    // ------------------------------------------------------------------ objects

    /** Key pair (or public key) of the CSP. */
    static final class KeyObject {
        final long context;
        final int algId;
        final String curveOid;
        final String digestOid;
        final ECPrivateKeyParameters priv;
        final ECPublicKeyParameters pub;
        final boolean exportable;

        KeyObject(long context, int algId, String curveOid, String digestOid,
                  ECPrivateKeyParameters priv, ECPublicKeyParameters pub, boolean exportable) {
            this.context = context;
            this.algId = algId;
            this.curveOid = curveOid;
            this.digestOid = digestOid;
            this.priv = priv;
            this.pub = pub;
            this.exportable = exportable;
        }
    }

    /** Acquired context: a container (or none) and its PIN. */
    static final class Context {
        final String container;
        final int provType;
        char[] pin;
        KeyObject userKey;
        Context(String container, int provType) {
            this.container = container;
            this.provType = provType;
        }
    }

    static final class Hash {
        final long context;
        final int algId;
        Digest digest;
        byte[] value;
        Hash(long context, int algId, Digest digest) {
            this.context = context;
            this.algId = algId;
            this.digest = digest;
        }
    }

    private static long put(Object o) {
        long h = HANDLES.incrementAndGet();
        OBJECTS.put(h, o);
        return h;
    }

    private static <T> T get(long handle, Class<T> type) {
        Object o = OBJECTS.get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /** Folder of the key containers (HDIMAGE). */
    public static void setStorePath(String path) {
        storeDir = new File(path);
    }

    public static String getStorePath() {
        return storeDir.getPath();
    }

    // ------------------------------------------------------------------ contexts

    public static int cryptAcquireContext(long[] hProv, String container, int provType, int flags) {
        if ((flags & CRYPT_VERIFYCONTEXT) == CRYPT_VERIFYCONTEXT) {
            hProv[0] = put(new Context(null, provType));
            return 0;
        }
        if (container == null || container.length() == 0 || !validName(container))
            return NTE_BAD_KEYSET;
        File f = containerFile(container);
        if ((flags & CRYPT_DELETEKEYSET) != 0) {
            return f.delete() ? 0 : NTE_BAD_KEYSET;
        }
        // No file is written until cryptGenKey runs. A container opened with CRYPT_NEWKEYSET but
        // never given a key is therefore not found by a later plain acquire or by enumContainers.
        // CryptoAPI's CryptAcquireContext creates the new container at once.
        if ((flags & CRYPT_NEWKEYSET) != 0) {
            if (f.exists())
                return NTE_EXISTS;
        } else if (!f.exists()) {
            return NTE_BAD_KEYSET;
        }
        hProv[0] = put(new Context(container, provType));
        return 0;
    }

    public static int cryptReleaseContext(long hProv, int flags) {
        // flags is never read here; CryptoAPI's CryptReleaseContext requires it to be zero and
        // answers NTE_BAD_FLAGS otherwise.
        Context c = get(hProv, Context.class);
        if (c == null)
            return NTE_BAD_UID;
        if (c.pin != null)
            Arrays.fill(c.pin, '\0');
        OBJECTS.remove(hProv);
        return 0;
    }

    /** Sets the PIN of the context's container. */
    public static int cryptSetPin(long hProv, char[] pin) {
        Context c = get(hProv, Context.class);
        if (c == null)
            return NTE_BAD_UID;
        c.pin = pin == null ? null : pin.clone();
        c.userKey = null;
        return 0;
    }

    /** Names of the containers in the store. */
    public static String[] enumContainers() {
        List<String> names = new ArrayList<String>();
        File[] files = storeDir.listFiles();
        if (files != null)
            for (File f : files)
                if (f.getName().endsWith(".key"))
                    names.add(f.getName().substring(0, f.getName().length() - 4));
        return names.toArray(new String[names.size()]);
    }

    public static int cryptGenRandom(long hProv, int len, byte[] buffer) {
        if (get(hProv, Context.class) == null)
            return NTE_BAD_UID;
        if (buffer == null || len > buffer.length)
            return NTE_BAD_LEN;
        // The caller's buffer is overwritten without its incoming bytes being read, whereas
        // CryptoAPI's CryptGenRandom may use those bytes as extra seed.
        byte[] r = new byte[len];
        RANDOM.nextBytes(r);
        synchronized (POOL) {
            for (int i = 0; i < len; i++)
                r[i] ^= POOL[i % POOL.length];
        }
        System.arraycopy(r, 0, buffer, 0, len);
        return 0;
    }

    /** Mixes a touch event into the entropy pool; returns the number of events gathered. */
    public static long addEntropy(int x, int y, long timestamp) {
        synchronized (POOL) {
            SHA256Digest d = new SHA256Digest();
            d.update(POOL, 0, POOL.length);
            byte[] ev = BigInteger.valueOf(((long) x << 48) ^ ((long) y << 32) ^ timestamp).toByteArray();
            d.update(ev, 0, ev.length);
            byte[] h = new byte[32];
            d.doFinal(h, 0);
            System.arraycopy(h, 0, POOL, (poolEvents % 2) * 32, 32);
            return ++poolEvents;
        }
    }

    // ------------------------------------------------------------------ keys

    private static boolean validName(String name) {
        return !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    private static File containerFile(String container) {
        return new File(storeDir, container + ".key");
    }

    private static ECDomainParameters domain(String curveOid) {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(curveOid);
        X9ECParameters x9 = ECGOST3410NamedCurves.getByOIDX9(oid);
        if (x9 == null)
            return null;
        return new ECNamedDomainParameters(oid, x9);
    }

    /**
     * Generates a key pair. In a container context (keySpec AT_KEYEXCHANGE/AT_SIGNATURE) it is
     * written to the container under the context's PIN; in a verify context it stays in memory.
     */
    public static int cryptGenKey(long hProv, int algId, int flags, String curveOid, String digestOid, long[] hKey) {
        Context c = get(hProv, Context.class);
        if (c == null)
            return NTE_BAD_UID;
        ECDomainParameters dp = domain(curveOid);
        if (dp == null)
            return NTE_BAD_ALGID;
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(dp, RANDOM));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        KeyObject k = new KeyObject(hProv, algId, curveOid, digestOid,
            (ECPrivateKeyParameters) kp.getPrivate(), (ECPublicKeyParameters) kp.getPublic(),
            (flags & CRYPT_EXPORTABLE) != 0);
        if (c.container != null) {
            try {
                writeContainer(c, k);
            } catch (Exception e) {
                return NTE_FAIL;
            }
        }
        c.userKey = k;
        hKey[0] = put(k);
        return 0;
    }

    /** Opens the key of the context's container; a wrong PIN gives SCARD_W_WRONG_CHV. */
    public static int cryptGetUserKey(long hProv, int keySpec, long[] hKey) {
        Context c = get(hProv, Context.class);
        if (c == null)
            return NTE_BAD_UID;
        if (c.container == null)
            return NTE_NO_KEY;
        // keySpec is ignored, so the one key of the container comes back whatever spec is asked
        // for. A CryptoAPI container keeps separate AT_KEYEXCHANGE and AT_SIGNATURE key pairs and
        // gives NTE_NO_KEY for one that was never generated.
        if (c.userKey == null) {
            try {
                c.userKey = readContainer(hProv, c);
            } catch (WrongPin e) {
                return SCARD_W_WRONG_CHV;
            } catch (Exception e) {
                return NTE_BAD_KEYSET;
            }
        }
        hKey[0] = put(c.userKey);
        return 0;
    }

    /** A second handle to the same key. */
    public static int cryptDuplicateKey(long hKey, int[] reserved, int flags, long[] hNew) {
        KeyObject k = get(hKey, KeyObject.class);
        if (k == null)
            return NTE_BAD_KEY;
        // reserved and flags are not checked; CryptoAPI's CryptDuplicateKey requires reserved to
        // be null and flags to be zero.
        hNew[0] = put(k);
        return 0;
    }

    public static int cryptDestroyKey(long hKey) {
        return OBJECTS.remove(hKey) instanceof KeyObject ? 0 : NTE_BAD_KEY;
    }

    /** Key parameters: algorithm id, curve OID, digest OID, exportable flag. */
    public static int cryptGetKeyInfo(long hKey, int[] algId, String[] oids, boolean[] exportable) {
        KeyObject k = get(hKey, KeyObject.class);
        if (k == null)
            return NTE_BAD_KEY;
        algId[0] = k.algId;
        oids[0] = k.curveOid;
        oids[1] = k.digestOid;
        exportable[0] = k.exportable;
        return 0;
    }

    /** Exports the public key as an X.509 SubjectPublicKeyInfo (GOST R 34.10-2012 form). */
    public static int cryptExportPublicKey(long hKey, byte[][] out) {
        KeyObject k = get(hKey, KeyObject.class);
        if (k == null)
            return NTE_BAD_KEY;
        try {
            out[0] = encodePublic(k);
            return 0;
        } catch (IOException e) {
            return NTE_FAIL;
        }
    }

    private static byte[] encodePublic(KeyObject k) throws IOException {
        int size = k.pub.getParameters().getN().bitLength() > 256 ? 64 : 32;
        ECPoint q = k.pub.getQ().normalize();
        byte[] enc = new byte[2 * size];
        byte[] x = BigIntegers.asUnsignedByteArray(size, q.getAffineXCoord().toBigInteger());
        byte[] y = BigIntegers.asUnsignedByteArray(size, q.getAffineYCoord().toBigInteger());
        for (int i = 0; i < size; i++) {
            enc[i] = x[size - 1 - i];
            enc[size + i] = y[size - 1 - i];
        }
        ASN1ObjectIdentifier alg;
        if (k.digestOid.startsWith("1.2.643.2.2."))
            alg = CryptoProObjectIdentifiers.gostR3410_2001;
        else
            alg = new ASN1ObjectIdentifier(size == 64 ? "1.2.643.7.1.1.1.2" : "1.2.643.7.1.1.1.1");
        ASN1EncodableVector params = new ASN1EncodableVector();
        params.add(new ASN1ObjectIdentifier(k.curveOid));
        params.add(new ASN1ObjectIdentifier(k.digestOid));
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(alg, new DERSequence(params)),
            new DEROctetString(enc)).getEncoded();
    }

    /** Imports a public key from an X.509 SubjectPublicKeyInfo. */
    public static int cryptImportPublicKey(long hProv, byte[] spki, long[] hKey) {
        try {
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spki);
            ASN1Sequence p = ASN1Sequence.getInstance(info.getAlgorithm().getParameters());
            String curveOid = ASN1ObjectIdentifier.getInstance(p.getObjectAt(0)).getId();
            String digest = p.size() > 1 ? ASN1ObjectIdentifier.getInstance(p.getObjectAt(1)).getId() : "";
            ECDomainParameters dp = domain(curveOid);
            if (dp == null)
                return NTE_BAD_ALGID;
            byte[] enc = DEROctetString.getInstance(info.parsePublicKey()).getOctets();
            int size = enc.length / 2;
            byte[] x = new byte[size];
            byte[] y = new byte[size];
            for (int i = 0; i < size; i++) {
                x[i] = enc[size - 1 - i];
                y[i] = enc[2 * size - 1 - i];
            }
            ECPoint q = dp.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
            if (!q.isValid())
                return NTE_BAD_DATA;
            KeyObject k = new KeyObject(hProv, 0, curveOid, digest, null,
                new ECPublicKeyParameters(q, dp), true);
            hKey[0] = put(k);
            return 0;
        } catch (RuntimeException e) {
            return NTE_BAD_DATA;
        } catch (IOException e) {
            return NTE_BAD_DATA;
        }
    }

    // ------------------------------------------------------------------ container files

    private static final class WrongPin extends Exception {
    }

    private static byte[] sealKey(char[] pin, byte[] salt) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return f.generateSecret(new PBEKeySpec(pin == null ? new char[0] : pin, salt, 4000, 256)).getEncoded();
    }

    private static void writeContainer(Context c, KeyObject k) throws Exception {
        storeDir.mkdirs();
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sealKey(c.pin, salt), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(k.priv.getD().toByteArray());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(1);
        out.writeInt(k.algId);
        out.writeUTF(k.curveOid);
        out.writeUTF(k.digestOid);
        out.writeBoolean(k.exportable);
        out.write(salt);
        out.write(iv);
        out.writeInt(sealed.length);
        out.write(sealed);
        out.flush();
        FileOutputStream fo = new FileOutputStream(containerFile(c.container));
        try {
            fo.write(bo.toByteArray());
        } finally {
            fo.close();
        }
    }

    private static KeyObject readContainer(long hProv, Context c) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(containerFile(c.container)));
        try {
            if (in.readInt() != 1)
                throw new IOException("bad container");
            int algId = in.readInt();
            String curve = in.readUTF();
            String digest = in.readUTF();
            boolean exportable = in.readBoolean();
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            in.readFully(salt);
            in.readFully(iv);
            byte[] sealed = new byte[in.readInt()];
            in.readFully(sealed);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sealKey(c.pin, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] d;
            try {
                d = cipher.doFinal(sealed);
            } catch (javax.crypto.AEADBadTagException e) {
                throw new WrongPin();
            }
            ECDomainParameters dp = domain(curve);
            ECPrivateKeyParameters priv = new ECPrivateKeyParameters(new BigInteger(1, d), dp);
            ECPublicKeyParameters pub = new ECPublicKeyParameters(dp.getG().multiply(priv.getD()).normalize(), dp);
            return new KeyObject(hProv, algId, curve, digest, priv, pub, exportable);
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ hashes

    private static Digest newDigest(int algId) {
        switch (algId) {
            case CALG_GR3411:
                return new GOST3411Digest(GOST28147Engine.getSBox("D-A"));
            case CALG_GR3411_2012_256:
                return new GOST3411_2012_256Digest();
            case CALG_GR3411_2012_512:
                return new GOST3411_2012_512Digest();
            case CALG_SHA1:
                return new SHA1Digest();
            case CALG_SHA_256:
                return new SHA256Digest();
            default:
                return null;
        }
    }

    public static int cryptCreateHash(long hProv, int algId, long hKey, int flags, long[] hHash) {
        if (get(hProv, Context.class) == null)
            return NTE_BAD_UID;
        Digest d = newDigest(algId);
        if (d == null)
            return NTE_BAD_ALGID;
        hHash[0] = put(new Hash(hProv, algId, d));
        return 0;
    }

    public static int cryptHashData(long hHash, byte[] data, int len, int flags, int offset) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        // Data offered after the value was read or set is refused with NTE_BAD_HASH, where
        // CryptoAPI's CryptHashData answers NTE_BAD_HASH_STATE for a finished hash.
        if (h.value != null)
            return NTE_BAD_HASH;
        h.digest.update(data, offset, len);
        return 0;
    }

    private static byte[] value(Hash h) {
        if (h.value == null) {
            h.value = new byte[h.digest.getDigestSize()];
            h.digest.doFinal(h.value, 0);
        }
        return h.value;
    }

    public static int cryptGetHashParam(long hHash, int param, byte[] data, int[] len, int flags) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        byte[] result;
        // Only HP_HASHVAL and HP_HASHSIZE are answered here. CryptoAPI's CryptGetHashParam also
        // returns HP_ALGID, which in this stub falls through to NTE_BAD_TYPE.
        if (param == HP_HASHVAL) {
            result = value(h);
        } else if (param == HP_HASHSIZE) {
            int n = h.digest.getDigestSize();
            result = new byte[] {(byte) n, (byte) (n >> 8), 0, 0};
        } else {
            return NTE_BAD_TYPE;
        }
        if (data == null) {
            len[0] = result.length;
            return 0;
        }
        if (data.length < result.length) {
            len[0] = result.length;
            return ERROR_MORE_DATA;
        }
        System.arraycopy(result, 0, data, 0, result.length);
        len[0] = result.length;
        return 0;
    }

    public static int cryptSetHashParam(long hHash, int param, byte[] data, int flags) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        if (param == HP_HASHVAL) {
            if (data == null || data.length != h.digest.getDigestSize())
                return NTE_BAD_LEN;
            h.value = data.clone();
            return 0;
        }
        if (param == HP_OID) {
            String oid = new String(data, StandardCharsets.US_ASCII).trim().replace("\0", "");
            if (h.algId == CALG_GR3411 && "1.2.643.2.2.30.0".equals(oid))
                h.digest = new GOST3411Digest(GOST28147Engine.getSBox("D-Test"));
            return 0;
        }
        if (param == 11) {
            h.digest.reset();
            h.value = null;
            return 0;
        }
        return NTE_BAD_TYPE;
    }

    public static int cryptDuplicateHash(long hHash, int[] reserved, int flags, long[] hNew) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        Hash copy = new Hash(h.context, h.algId, (Digest) ((Memoable) h.digest).copy());
        copy.value = h.value == null ? null : h.value.clone();
        hNew[0] = put(copy);
        return 0;
    }

    public static int cryptDestroyHash(long hHash) {
        return OBJECTS.remove(hHash) instanceof Hash ? 0 : NTE_BAD_HASH;
    }

    public static int cryptHashSessionKey(long hHash, long hKey, int flags) {
        // This always returns NTE_NOT_SUPPORTED, whereas CryptoAPI's CryptHashSessionKey adds the
        // value of a session key to the hash.
        return NTE_NOT_SUPPORTED;
    }

    /** Signs the hash with the container key of the hash's context (CryptoAPI byte order). */
    public static int cryptSignHash(long hHash, int keySpec, String description, int flags, byte[] signature, int[] sigLen) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        Context c = get(h.context, Context.class);
        if (c == null)
            return NTE_BAD_UID;
        // The key is the context's cached userKey; keySpec is not used to pick one from the
        // container as CryptoAPI's CryptSignHash does. Signing therefore gives NTE_NO_KEY until
        // cryptGetUserKey or cryptGenKey has run on the hash's context.
        KeyObject k = c.userKey;
        if (k == null || k.priv == null)
            return NTE_NO_KEY;
        int half = k.priv.getParameters().getN().bitLength() > 256 ? 64 : 32;
        if (signature == null) {
            sigLen[0] = 2 * half;
            return 0;
        }
        if (signature.length < 2 * half) {
            sigLen[0] = 2 * half;
            return ERROR_MORE_DATA;
        }
        ECGOST3410_2012Signer signer = new ECGOST3410_2012Signer();
        signer.init(true, new ParametersWithRandom(k.priv, RANDOM));
        BigInteger[] rs = signer.generateSignature(value(h));
        byte[] out = new byte[2 * half];
        System.arraycopy(BigIntegers.asUnsignedByteArray(half, rs[1]), 0, out, 0, half);
        System.arraycopy(BigIntegers.asUnsignedByteArray(half, rs[0]), 0, out, half, half);
        for (int i = 0; i < out.length; i++)
            signature[i] = out[out.length - 1 - i];
        sigLen[0] = out.length;
        return 0;
    }

    /** Checks a signature in CryptoAPI byte order against the hash; NTE_BAD_SIGNATURE if it does not match. */
    public static int cryptVerifySignature(long hHash, byte[] signature, int sigLen, long hPubKey, String description, int flags) {
        Hash h = get(hHash, Hash.class);
        if (h == null)
            return NTE_BAD_HASH;
        KeyObject k = get(hPubKey, KeyObject.class);
        if (k == null)
            return NTE_BAD_KEY;
        int half = k.pub.getParameters().getN().bitLength() > 256 ? 64 : 32;
        if (sigLen != 2 * half)
            return NTE_BAD_SIGNATURE;
        byte[] sig = new byte[sigLen];
        for (int i = 0; i < sigLen; i++)
            sig[i] = signature[sigLen - 1 - i];
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, 0, half));
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, half, 2 * half));
        ECGOST3410_2012Signer signer = new ECGOST3410_2012Signer();
        signer.init(false, k.pub);
        return signer.verifySignature(value(h), r, s) ? 0 : NTE_BAD_SIGNATURE;
    }

    /** Digest of a container's public key, to tell containers apart. */
    public static byte[] keyId(long hKey) {
        KeyObject k = get(hKey, KeyObject.class);
        if (k == null)
            return null;
        try {
            return MessageDigest.getInstance("SHA-1").digest(encodePublic(k));
        } catch (Exception e) {
            return null;
        }
    }


}
