/*
 * Base for secret keys that wrap a native CryptKey handle. Each instance owns its handle and
 * destroys it through clear(), called explicitly or from finalize(). Almost every operation of the
 * key interface is refused here, so subclasses such as AbstractAgreementKey override the few they
 * support. The operations implemented here are HMAC creation, cloning, clearing and a fixed
 * algorithm identifier. Methods that declare InvalidKeyException refuse with it, and the rest
 * refuse with UnsupportedOperationException.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;

import javax.crypto.ShortBufferException;

import ru.ZalteVio.JCP.Key.MasterKeyInterface;
import ru.ZalteVio.JCP.Key.SecretKeyInterface;
import ru.ZalteVio.JCP.params.CryptParamsInterface;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCP.params.ParamsInterface;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

/**
 * @hidden
 */
abstract class AbstractSecretKey implements JCSPSecretKeyInterface {

    /**
     * Owned native handle, null after clear(); makeNewHMAC and clone dereference it without a
     * check, so both require a key that has not been cleared.
     */
    private CryptKey nativeKey;

    /**
     * The handle is taken over as is, so it is destroyed when this object is cleared or finalized;
     * passing one handle to two objects would destroy it twice.
     */
    AbstractSecretKey(CryptKey key) {
        nativeKey = key;
    }

    @Override
    public void changeKey(CryptParamsInterface newKeyParams)
        throws InvalidKeyException {
        // Key parameters cannot be replaced on these keys; the checked exception matches what the
        // throws clause allows.
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void clear() {
        // The null check makes clear() repeatable: an explicit clear() followed by finalize()
        // destroys the handle once.
        if (nativeKey != null)
            nativeKey.destroy();

        // Nulling the field marks the key as cleared for every later call.
        this.nativeKey = null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy wraps the result of CryptKey.clone rather than this object's handle, and it is
        // always a JCSPSymmetric512KeySpec whatever the runtime subclass of this key is.
        CryptKey newKey = (CryptKey) nativeKey.clone();
        return new JCSPSymmetric512KeySpec(newKey);
    }

    /**
     * This and each encrypt, decrypt, length, diversification, imita, wrap and unwrap method below
     * refuses with InvalidKeyException; a subclass that supports one must override it.
     */
    @Override
    public void decrypt(int envKey,
        byte[] iv,
        int ivOffset,
        byte[] encText,
        int etOffset,
        int length,
        int[] outSize,
        CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void decrypt(int envKey,
        int[] inSize,
        int[] outSize,
        CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void decrypt(byte[] buf,
        int[] size,
        boolean done) throws InvalidKeyException, ShortBufferException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public int decryptLength(int len,
        boolean done) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void diversKey(byte[] nu)
        throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void diversKey2012(byte[] nu) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void encrypt(int envKey,
        byte[] iv,
        int ivOffset,
        byte[] text,
        int textOffset,
        int length,
        int[] outSize,
        CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void encrypt(int envKey,
        int[] inSize,
        int[] outSize,
        CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void encrypt(byte[] buf,
        int[] size,
        boolean done) throws InvalidKeyException, ShortBufferException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public int encryptLength(int len,
        boolean done) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native handle if the owner never called clear(); the finally block
            // still runs super.finalize() when destroy throws.
            clear();
        } finally {
            super.finalize();
        }
    }

    @Override
    public int getAlgorithmIdentifier() {
        // Fixed identifier returned for every subclass that does not override it, independent of
        // the wrapped native key.
        return 26146;
    }

    @Override
    public int getEncryptMode() {
        // Accessors and setters whose signatures declare no checked exception report the lack of
        // support with the unchecked UnsupportedOperationException instead.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int[] getIV() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public byte[] getIV_byte() throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public boolean getMixMode() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int getPadding() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public ParamsInterface getParams() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void imita(int[] imita, CryptParamsInterface params)
        throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void imita(int[] imita, byte[] data,
        int offset, int length, CryptParamsInterface params)
        throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public CapiHash makeNewHMAC(int algId, OID algOid) throws
        InvalidKeyException {
        // Delegates to the native handle with the caller's algorithm id and OID, so the HMAC is
        // keyed by this object's native key.
        return nativeKey.createHMAC(algId, algOid);
    }

    @Override
    public CapiHash makeNewHash(byte[] data) throws InvalidKeyException {
        // Plain hashing is refused here; AbstractAgreementKey overrides this method to delegate to
        // its handle.
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void methodGOSTR3411PRF(byte[][] S, byte[] label,
        boolean dkLen256) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public MasterKeyInterface preHashMaster(byte[] nu, byte[] b0,
        boolean dkLen256) throws InvalidKeyException, KeyManagementException {
        // Both preHashMaster variants refuse, whether the output size is given as a 256-bit flag
        // or as a block size.
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public JCSPMasterKeyInterface preHashMaster(byte[] nu, byte[] b0,
        int blockSize)
        throws InvalidKeyException, KeyManagementException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void setEncryptMode(int encryptMode) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setIV_byte(byte[] IV) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public void setMixMode(boolean mixMode) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setPadding(int padding) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setParams(CryptParamsInterface params) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void setParams(ParamsInterface params) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public SecretKeyInterface unwrap(byte[] usk, int[] userk,
        CryptParamsInterface keyParams, boolean forMac, boolean forEnc)
        throws InvalidKeyException, KeyManagementException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public JCSPSecretKeyInterface unwrap(byte[] usk)
        throws InvalidKeyException, KeyManagementException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public byte[] wrap(SecretKeyInterface secretKey) throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }

    @Override
    public byte[] wrap(SecretKeyInterface userKey, int[] iv,
        CryptParamsInterface keyParams, boolean forMac, boolean forEnc)
        throws InvalidKeyException {
        throw new InvalidKeyException("Not supported!");
    }
}
