/*
 * Wraps a native hash handle together with the CryptContext that created it, and sends each
 * operation through a static CAPI call that returns an integer status code. A non-zero code is
 * logged with the thread name and the call's arguments, then passed to the procCode method of an
 * exception class. Methods that declare MSException expose that failure directly, while the
 * unchecked wrappers rethrow it as IllegalArgumentException. The constructor increments the
 * context's hash count and destroy decrements it, with a -1 handle marking an object whose native
 * hash is already gone.
 */
package ru.ZalteVio.JCSP.MSCAPI;

import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCP.tools.JCPLogger;

/**
 * Wrapper over a native hash handle.
 */
public class CapiHash {

    public static final int HASH_PARAM_12 = 12;
    public static final int HASH_PARAM_6 = 6;
    public static final int HASH_PARAM_7 = 7;
    public static final int HASH_PARAM_SECRET = 8;
    public static final int HASH_PARAM_SIZE = 4;
    public static final int HASH_PARAM_VALUE = 2;
    public static final int HASH_PARAM_ZERO = 11;

    /**
     * Holds -1 once destroy has run, and destroy checks for that value so the native handle is
     * never freed twice.
     */
    private long hashHandle = -1L;

    private CryptContext context = null;

    /**
     * The context is dereferenced straight away, so a null context fails here with
     * NullPointerException.
     */
    public CapiHash(CryptContext context, long hHandle) {
        this.context = context;
        this.hashHandle = hHandle;
        // Paired with decrementHash in destroy, so the context can count how many live hashes it
        // has handed out.
        this.context.incrementHash();
    }

    public void signHash(int action, String value, int flags, byte[] signature, int[] sigLen) throws MSException {
        int rc = CAPI.cryptSignHash(this.hashHandle, action, value, flags, signature, sigLen);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptSignHash(" + context.getHandle()
                + ", " + this.hashHandle + ", " + action + ", " + value + ", " + flags + ", " + signature + ", "
                + sigLen + ") failed: " + rc);
            MSHashNSignException.procCode(rc);
        }
    }

    public void setHashParam(int value, byte[] pbData) throws MSException {
        int rc = CAPI.cryptSetHashParam(this.hashHandle, value, pbData, 0);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptSetHashParam("
                + context.getHandle() + ", " + this.hashHandle + ", " + value + ", " + pbData + ") failed: " + rc);
            MSHashNSignException.procCode(rc);
        }
    }

    public void getHashParam(int value, byte[] pbData, int[] sizePbData) throws MSException {
        int rc = CAPI.cryptGetHashParam(this.hashHandle, value, pbData, sizePbData, 0);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptGetHashParam("
                + context.getHandle() + ", " + this.hashHandle + ", " + value + ") failed: " + rc);
            // Failures here are mapped through MSKeyParamException, while the other hash and sign
            // calls use MSHashNSignException.
            MSKeyParamException.procCode(rc);
        }
    }

    public void setOid(OID oid) {
        try {
            // Parameter id 10 has no named constant here; the OID is passed as the bytes from
            // toByteZ.
            setHashParam(10, oid.toByteZ());
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Wraps CryptHashSessionKey.
     */
    public void hashSessionKey(CryptKey keyHandle, int flags) throws MSException {
        int rc = CAPI.cryptHashSessionKey(this.hashHandle, keyHandle.getKeyHandle(), flags);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptHashSessionKey("
                + context.getHandle() + ", " + this.hashHandle + ", " + keyHandle + ", " + flags + ") failed: " + rc);
            MSHashNSignException.procCode(rc);
        }
    }

    /**
     * Writes the raw bytes under HASH_PARAM_SECRET (8), and turns any failure into an unchecked
     * exception.
     */
    public void setHashSecret(byte[] secret) {
        try {
            setHashParam(HASH_PARAM_SECRET, secret);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Wraps CryptHashData
     */
    public void hashData(byte[] data, int dataLen, int flags) throws MSException {
        int rc = CAPI.cryptHashData(this.hashHandle, data, dataLen, flags, 0);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptHashData(" + context.getHandle()
                + ", " + this.hashHandle + ", " + data + ", " + dataLen + ", " + flags + ") failed: " + rc);
            MSHashNSignException.procCode(rc);
        }
    }

    /**
     * Returns true when the native call reports 0, and false only when the mapped
     * MSHashNSignException reports an invalid signature. Any other failure is rethrown to the
     * caller.
     */
    public boolean verifySignature(byte[] signature, int sigLen, CryptKey keyHandle, String description, int flags)
        throws MSException {
        int rc = CAPI.cryptVerifySignature(this.hashHandle, signature, sigLen, keyHandle.getKeyHandle(),
            description, flags);
        if (rc != 0) {
            try {
                JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptVerifySignature("
                    + context.getHandle() + ", " + this.hashHandle + ", " + signature + ", " + sigLen + ", "
                    + keyHandle + ", " + description + ", " + flags + ") failed: " + rc);
                MSHashNSignException.procCode(rc);
            } catch (MSHashNSignException e) {
                if (e.isInvalidSignature()) {
                    return false;
                } else {
                    throw e;
                }
            } catch (MSException e) {
                throw e;
            }
        }
        return true;
    }

    public boolean verifySignatureQuiet(byte[] signature, CryptKey keyHandle, int flags) {
        try {
            // Uses the whole array as the signature length and passes no description, so a null
            // signature fails with NullPointerException before the native call.
            return verifySignature(signature, signature.length, keyHandle, null, flags);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] getHashValue() {
        // The first native call writes the required value length into actual[0].
        final int[] actual = new int[1];
        try {
            // First call only asks for the size.
            int rc = CAPI.cryptGetHashParam(this.hashHandle, HASH_PARAM_VALUE, null, actual, 0);
            if (rc != 0) {
                JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptGetHashParam("
                    + context.getHandle() + ", " + this.hashHandle + ", 2) size, failed: " + rc);
                MSHashNSignException.procCode(rc);
            }
            // The buffer is sized from the first call, so the returned array keeps that length.
            byte[] buffer = new byte[actual[0]];

            // Get it for real now
            rc = CAPI.cryptGetHashParam(this.hashHandle, HASH_PARAM_VALUE, buffer, actual, 0);
            if (rc != 0) {
                JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptGetHashParam("
                    + context.getHandle() + ", " + this.hashHandle + ", 2) data, failed: " + rc);
                MSHashNSignException.procCode(rc);
            }

            return buffer;
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] getHashValueOfSize(int size) {
        // actual starts at the caller's size, which tells the native call how much room the buffer
        // has. For example, size 32 gives a 32-byte array whatever length the call writes back.
        final int[] actual = new int[]{size};

        byte[] buffer = new byte[size];
        int rc = CAPI.cryptGetHashParam(this.hashHandle, HASH_PARAM_VALUE, buffer, actual, 0);
        if (rc != 0) {
            try {
                JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptGetHashParam("
                    + context.getHandle() + ", " + this.hashHandle + ", 2, " + size + ") failed: " + rc);
                MSHashNSignException.procCode(rc);
            } catch (MSException e) {
                throw new IllegalArgumentException(e);
            }
        }

        return buffer;
    }

    /**
     * The native call writes the duplicate's handle into hHash[0]. The new wrapper shares this
     * context and increments its hash count, so each copy must be destroyed separately.
     */
    public CapiHash copy() throws MSException {
        long[] hHash = new long[1];
        int rc = CAPI.cryptDuplicateHash(this.hashHandle, null, 0, hHash);
        if (rc != 0) {
            JCPLogger.errorDebug("[" + Thread.currentThread().getName() + "] :: CryptDuplicateHash("
                + context.getHandle() + ", " + this.hashHandle + ") failed: " + rc);
            MSException.procCode(rc);
        }

        return new CapiHash(getContext(), hHash[0]);
    }

    public void setHashValue(byte[] value) {
        try {
            setHashParam(HASH_PARAM_VALUE, value);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void hashDataUnchecked(byte[] buffer, int start, int length) {
        try {
            hashData(buffer, start, length);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param hashParam Параметр для query.
     */
    byte[] queryHashBytes(int hashParam) {
        try {
            // First call only asks for the size.
            int[] result = new int[1];
            // Passing a null output array makes this first call only report the needed length in
            // result[0]. hashParam travels as signHash's action argument.
            signHash(hashParam, null, 0, null, result);

            // The second call fills an array of exactly the reported length.
            byte[] res = new byte[result[0]];
            signHash(hashParam, null, 0, res, result);

            return res;
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Synchronized so that concurrent calls, or finalize racing an explicit destroy, cannot both
     * see a live handle and free it twice.
     */
    public synchronized void destroy() {
        long handle = this.hashHandle;
        if (handle != -1L) {
            CAPI.cryptDestroyHash(handle);
            // The handle is reset before the count drops, so a later call finds -1 and does
            // nothing.
            this.hashHandle = -1L;
            this.context.decrementHash();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Produces a new native duplicate rather than a field-by-field copy, so the clone owns
            // its own handle. Only the exception message survives the conversion.
            return copy();
        } catch (MSException e) {
            throw new CloneNotSupportedException(e.getMessage());
        }
    }

    public long getHashHandle() {
        return this.hashHandle;
    }

    public CryptContext getContext() {
        return this.context;
    }

    /**
     * Same as copy, but failures become IllegalArgumentException.
     */
    public CapiHash duplicate() {
        try {
            return copy();
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        synchronized (this) {
            try {
                // releaseContextFromHash runs even if destroy was already called earlier, because
                // destroy only skips its own work.
                destroy();
                this.context.releaseContextFromHash();
            } finally {
                // Runs in finally, so the superclass cleanup happens even when releasing the
                // handle throws.
                super.finalize();
            }
        }
    }

    /**
     * Sets hash parameter {@link #HASH_PARAM_ZERO} to four zero bytes.
     */
    public void zeroize() {
        final int[] param_value = new int[]{0};
        byte[] param = new byte[4];
        for (int j = 0; j < param.length; j++) {
            // Writes the int big-endian: j=0 takes bits 24–31 and j=3 takes bits 0–7, so the value
            // 0 gives four zero bytes.
            param[j] = (byte) ((param_value[0] >>> ((3 - j) * 8)) & 0xFF);
        }

        try {
            setHashParam(HASH_PARAM_ZERO, param);
        } catch (MSException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
