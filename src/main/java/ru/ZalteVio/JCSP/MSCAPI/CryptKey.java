/*
 * Holds one CSP key handle plus its owning CryptContext and the cipher settings (mode, padding,
 * mix mode, IV) kept on the Java side. Key information comes from cryptGetKeyInfo, which reports
 * algorithm id, two OIDs and the exportable flag at once; each getter reads only the slot it
 * needs. Operations on session keys throw IllegalArgumentException wrapping NTE_NOT_SUPPORTED, as
 * check does, so CryptContext.codeOf extracts the code in both cases. destroy releases the handle
 * once, and clone duplicates it so the two copies are destroyed separately.
 */
package ru.ZalteVio.JCSP.MSCAPI;

import ru.ZalteVio.JCP.KeyStore.KeyIsNotExportableException;
import ru.ZalteVio.JCP.params.OID;

/**
 * Ключ CSP (дескриптор). Асимметричные ключи создаются, открываются и используются для
 * подписи через CAPI; операции с сессионными ключами CSP-заменитель не выполняет и
 * отвечает на них ошибкой NTE_NOT_SUPPORTED.
 */
public class CryptKey implements Releasable {

    private final CryptContext context;
    /**
     * Zero after destroy; the getters that call CAPI do not check it first.
     */
    private long handle;
    /**
     * Zero means not yet known; getAlgorithmId fills it in lazily.
     */
    private int algId;
    /**
     * Cipher settings kept here only; clone copies them to the duplicate.
     */
    private int mode = 1;
    private int padding = 0;
    private boolean mixMode = false;
    private byte[] iv;

    public CryptKey(CryptContext context, long handle, int algId) {
        this.context = context;
        this.handle = handle;
        this.algId = algId;
    }

    private static IllegalArgumentException notSupported() {
        return new IllegalArgumentException(new MSException(CAPI.NTE_NOT_SUPPORTED));
    }

    public CryptContext getContext() {
        return context;
    }

    public long getKeyHandle() {
        return handle;
    }

    public int getAlgorithmId() {
        // Queries CAPI only while the id is unknown and the handle is live; a failed query leaves
        // 0 and is retried next time.
        if (algId == 0 && handle != 0) {
            int[] a = new int[1];
            if (CAPI.cryptGetKeyInfo(handle, a, new String[2], new boolean[1]) == 0)
                algId = a[0];
        }
        return algId;
    }

    public void setAlgorithmId(int algId) {
        this.algId = algId;
    }

    /** OID кривой и OID хэша ключа. */
    public String[] getKeyOids() {
        String[] oids = new String[2];
        // Slot 0 receives the curve OID and slot 1 the hash OID, in the order the class comment
        // gives.
        CryptContext.check(CAPI.cryptGetKeyInfo(handle, new int[1], oids, new boolean[1]));
        return oids;
    }

    public boolean isExportable() {
        boolean[] e = new boolean[1];
        CryptContext.check(CAPI.cryptGetKeyInfo(handle, new int[1], new String[2], e));
        return e[0];
    }

    /** Открытый ключ в кодировке X.509 SubjectPublicKeyInfo. */
    public byte[] exportPublicKey() {
        byte[][] out = new byte[1][];
        CryptContext.check(CAPI.cryptExportPublicKey(handle, out));
        return out[0];
    }

    /** Экспорт ключа, зашифрованного на ключе wrapKey; неэкспортируемый ключ не выдаётся. */
    public byte[] exportKey(CryptKey wrapKey, boolean simple) throws KeyIsNotExportableException {
        // A non-exportable key is reported with the checked exception before anything else; an
        // exportable key, or a destroyed one, gets NTE_NOT_SUPPORTED.
        if (handle != 0 && !isExportable())
            throw new KeyIsNotExportableException("Ключ неэкспортируемый");
        throw notSupported();
    }

    public CryptKey deriveKeyByBlob(int algId, CryptContext ctx, byte[] blob, int usage) {
        throw notSupported();
    }

    public CapiHash createHash(byte[] seed) {
        throw notSupported();
    }

    public CapiHash createHMAC(int algId, OID params) {
        throw notSupported();
    }

    public CapiHash createHmac(int algId, OID params) {
        return createHMAC(algId, params);
    }

    public void encrypt(boolean last, byte[] data, int[] length) {
        throw notSupported();
    }

    public void decrypt(boolean last, byte[] data, int[] length) {
        throw notSupported();
    }

    public int encryptLength(boolean last, int length) {
        throw notSupported();
    }

    public int decryptLength(boolean last, int length) {
        throw notSupported();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public boolean getMixMode() {
        return mixMode;
    }

    public void setMixMode(boolean mixMode) {
        this.mixMode = mixMode;
    }

    public byte[] getIV() {
        // Getter and setter copy the array, so callers never share the stored IV.
        return iv == null ? null : iv.clone();
    }

    public void setIV(byte[] iv) {
        this.iv = iv == null ? null : iv.clone();
    }

    /** Параметр ключа: 104 — OID набора параметров шифрования. */
    public OID getParam(int param) {
        // Only parameter 104 is answered, always with the same fixed OID; any other parameter
        // number throws NTE_NOT_SUPPORTED.
        if (param == 104)
            return ru.ZalteVio.JCP.params.CryptParamsSpec.OID_Gost28147_89_CryptoPro_A_ParamSet;
        throw notSupported();
    }

    public void setParam(int param, byte[] value) {
        throw notSupported();
    }

    public synchronized void destroy() {
        // Synchronized and zero-checked, so concurrent or repeated destroy calls destroy the
        // native key once.
        if (handle != 0) {
            CAPI.cryptDestroyKey(handle);
            handle = 0;
        }
    }

    public void release() {
        destroy();
    }

    /** Копия ключа с собственным дескриптором: удаление одной не трогает другую. */
    public Object clone() {
        long[] h = new long[1];
        // The duplicate gets its own native handle; a CAPI failure throws before any copy exists.
        CryptContext.check(CAPI.cryptDuplicateKey(handle, null, 0, h));
        CryptKey copy = new CryptKey(context, h[0], algId);
        copy.mode = mode;
        copy.padding = padding;
        copy.mixMode = mixMode;
        // The IV is copied again so the two keys never share one array.
        copy.iv = iv == null ? null : iv.clone();
        return copy;
    }

    public String toString() {
        return "CryptKey(" + handle + ")";
    }
}
