/*
 * Wraps one CSP provider handle of a fixed provider type, opened either without a container or on
 * a named container, and issues CryptKey and CapiHash objects bound to it. CAPI calls fill
 * one-element arrays as out parameters, and a nonzero return code becomes an
 * IllegalArgumentException whose cause is an MSException, which codeOf later recovers. Release has
 * two sides: releaseContext marks the owner done, while incrementHash and decrementHash count live
 * hashes. The native handle is freed only once the owner has released and the hash count is zero
 * or below, whichever of releaseContext and releaseContextFromHash happens last.
 */
package ru.ZalteVio.JCSP.MSCAPI;

import ru.ZalteVio.JCP.params.OID;

/**
 * Контекст CSP: открытый ключевой контейнер (или контекст без контейнера) и его ключи.
 * Контекст освобождается, когда освобождён владелец и все созданные на нём хэши.
 */
public class CryptContext implements Releasable {

    public static final int PROV_GOST_2001_DH = 75;
    public static final int PROV_GOST_2012_256 = 80;
    public static final int PROV_GOST_2012_512 = 81;

    protected final int provType;
    /**
     * Zero means no native handle: either nothing was acquired yet or free has already run.
     */
    private long handle = 0;
    private String container;
    /**
     * Number of hashes still using this handle; kept under the object lock together with released.
     */
    private int hashCount = 0;
    /**
     * Set once the owner has called releaseContext; from then on the last hash release frees the
     * handle.
     */
    private boolean released = false;

    /** Ошибка функции CSP как непроверяемое исключение (причина — MSException с кодом). */
    static void check(int rc) {
        if (rc != 0)
            throw new IllegalArgumentException(new MSException(rc));
    }

    /** Код ошибки CSP в исключении, брошенном функциями контекста и ключа, или 0. */
    public static int codeOf(Throwable e) {
        // Walks the cause chain, so it finds the code whether the MSException was thrown directly
        // or wrapped by check; for example, a wrapped NTE_NOT_SUPPORTED returns that code, and an
        // exception with no MSException in its chain returns 0.
        for (Throwable t = e; t != null; t = t.getCause())
            if (t instanceof MSException)
                return ((MSException) t).getCode();
        return 0;
    }

    public CryptContext(int provType) {
        this.provType = provType;
    }

    /** Контекст без контейнера (хэширование, проверка подписи, случайные числа). */
    public void createWithoutContainer() {
        long[] h = new long[1];
        check(CAPI.cryptAcquireContext(h, null, provType, CAPI.CRYPT_VERIFYCONTEXT));
        handle = h[0];
    }

    /** Открыть (create=false) или создать (create=true) контейнер. */
    public void acquire(String name, boolean create) {
        long[] h = new long[1];
        // Flag 0 opens an existing container; with CRYPT_NEWKEYSET the call creates one, and an
        // error code makes check throw before handle or container change.
        check(CAPI.cryptAcquireContext(h, name, provType, create ? CAPI.CRYPT_NEWKEYSET : 0));
        handle = h[0];
        container = name;
    }

    /** Удалить контейнер. */
    public static void deleteContainer(String name, int provType) {
        // Only the return code matters here; the handle array is discarded.
        check(CAPI.cryptAcquireContext(new long[1], name, provType, CAPI.CRYPT_DELETEKEYSET));
    }

    public static String[] enumContainers() {
        return CAPI.enumContainers();
    }

    public String getContainer() {
        return container;
    }

    public void setPassword(char[] password) {
        check(CAPI.cryptSetPin(handle, password));
    }

    public long getHandle() {
        return handle;
    }

    public void getRandom(byte[] buffer) {
        check(CAPI.cryptGenRandom(handle, buffer.length, buffer));
    }

    /** Создать ключевую пару алгоритма algId с параметрами кривой и хэша. */
    public CryptKey generateKeyPair(int algId, int flags, OID curve, OID digest) {
        long[] h = new long[1];
        // The curve and digest OIDs go to CAPI as their string forms.
        check(CAPI.cryptGenKey(handle, algId, flags, curve.toString(), digest.toString(), h));
        return new CryptKey(this, h[0], algId);
    }

    /** Создать ключ алгоритма algId с параметрами по умолчанию. */
    public CryptKey newKey(int algId, int flags) throws java.security.UnrecoverableKeyException {
        throw new IllegalArgumentException(new MSException(CAPI.NTE_NOT_SUPPORTED));
    }

    /** Ключ контейнера (keySpec: 1 — обмена, 2 — подписи). */
    public CryptKey getUserKey(int keySpec) {
        long[] h = new long[1];
        check(CAPI.cryptGetUserKey(handle, keySpec, h));
        // The algorithm id is left as 0; CryptKey.getAlgorithmId asks CAPI for it on first use.
        return new CryptKey(this, h[0], 0);
    }

    public CryptKey importPublicKey(byte[] encoded) {
        long[] h = new long[1];
        check(CAPI.cryptImportPublicKey(handle, encoded, h));
        return new CryptKey(this, h[0], 0);
    }

    public CapiHash createHash(int algId) throws MSException {
        long[] h = new long[1];
        // Unlike check, this path throws the checked MSException directly instead of wrapping it.
        MSException.procCode(CAPI.cryptCreateHash(handle, algId, 0, 0, h));
        return new CapiHash(this, h[0]);
    }

    public synchronized void incrementHash() {
        hashCount++;
    }

    public synchronized void decrementHash() {
        hashCount--;
    }

    /** Освободить контекст, если он освобождён владельцем и хэшей на нём не осталось. */
    public synchronized void releaseContextFromHash() {
        // Called as a hash is released; if the owner released first, the last hash frees the
        // handle here.
        if (released && hashCount <= 0)
            free();
    }

    public synchronized void releaseContext(int flags) {
        // The flag is set even when hashes remain, so the handle is freed later by
        // releaseContextFromHash.
        released = true;
        if (hashCount <= 0)
            free();
    }

    public void release() {
        releaseContext(0);
    }

    private void free() {
        // Guarded by the zero check, so repeated calls release the native context only once.
        if (handle != 0) {
            CAPI.cryptReleaseContext(handle, 0);
            handle = 0;
        }
    }

    public String toString() {
        return "CryptContext(" + handle + (container == null ? "" : ", " + container) + ")";
    }
}
