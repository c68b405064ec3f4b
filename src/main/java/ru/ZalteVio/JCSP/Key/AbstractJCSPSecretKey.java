/*
 * Exposes a native symmetric key handle (CryptKey) through the library's secret-key interfaces,
 * forwarding encryption, IV, mode, padding, parameter and key-type calls to that handle. Public
 * MODE_* and key-type values are translated to and from native numeric codes in paired get and set
 * methods, so each pair must be kept in step. A key is built either by adopting an existing handle
 * or by generating one in a fresh provider context with no container. Wrapping, unwrapping,
 * derivation and master-key preparation each return a new key object around a new native handle.
 * After clear() the handle is null, so every forwarding method needs a live key.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.UnrecoverableKeyException;

import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

import ru.ZalteVio.JCP.Key.MasterKeyInterface;
import ru.ZalteVio.JCP.Key.SecretKeyInterface;
import ru.ZalteVio.JCP.KeyStore.KeyIsNotExportableException;
import ru.ZalteVio.JCP.params.CryptParamsInterface;
import ru.ZalteVio.JCP.params.CryptParamsSpec;
import ru.ZalteVio.JCP.params.ParamsInterface;
import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.MSCAPI.CSPProv2001;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

public abstract class AbstractJCSPSecretKey implements JCSPDiversKeyInterface, JCSPSecretKeyInterface {

    public static final int KEY_LEN = 32;
    public static final int KEY_SIZE = 8;
    /**
     * The MODE_* values are bit flags grouped by role: direction 1 and 2, cipher modes 16 to 128,
     * paddings 256 to 4096, export formats 2048 to 8192; the groups overlap, so 2048 is both
     * MODE_ZERO_PADDING and MODE_PRO_EXPORT and 4096 is both MODE_RANDOM_PADDING and
     * MODE_SIMPLE_EXPORT, and a value's meaning depends on the method it is passed to.
     */
    public static final int MODE_ANSI_X923_PADDING = 1024;
    public static final int MODE_CBC = 32;
    public static final int MODE_CFB = 128;
    public static final int MODE_CNT = 64;
    public static final int MODE_DECRYPT = 2;
    public static final int MODE_ECB = 16;
    public static final int MODE_ENCRYPT = 1;
    public static final int MODE_ISO10126_PADDING = 512;
    public static final int MODE_PKCS5_PADDING = 256;
    public static final int MODE_PRO12_EXPORT = 8192;
    public static final int MODE_PRO_EXPORT = 2048;
    public static final int MODE_RANDOM_PADDING = 4096;
    public static final int MODE_SIMPLE_EXPORT = 4096;
    public static final int MODE_ZERO_PADDING = 2048;
    public static final String UNWRAP_ERR = "UnwrapWrapError";
    public static final String WRAP_ERR = "WrapError";

    private static final int KEY_BLOB_SIZE = 48;
    /**
     * The native key that every operation forwards to; it is protected so subclasses and wrap(),
     * which reads another instance's handle, can reach it, and it is null once clear() has run.
     */
    protected CryptKey keyHandle;

    /**
     * Adopts the given handle by reference, so clear() on this object destroys the handle the
     * caller passed in.
     */
    AbstractJCSPSecretKey(CryptKey cryptKey) {
        keyHandle = cryptKey;
    }

    /**
     * Generates a fresh key in a new provider context without a key container, passing 1 as the
     * native flag when exportable and 0 otherwise; getAlgorithmIdentifier() is called during
     * construction, so a subclass must be able to answer it before its own fields are initialised.
     */
    AbstractJCSPSecretKey(boolean exportable) throws KeyManagementException {
        CryptContext cryptContext = new CSPProv2001();
        cryptContext.createWithoutContainer();
        try {
            this.keyHandle = cryptContext.newKey(getAlgorithmIdentifier(), exportable ? 1 : 0);
        } catch (UnrecoverableKeyException e) {
            // A key the provider cannot create is reported as KeyManagementException with the
            // cause attached.
            throw new KeyManagementException(e);
        }
    }

    protected CryptKey getKeyHandle(){
        return this.keyHandle;
    }

    /**
     * Unsupported for native keys: this member and the others whose body only throws report
     * InvalidKeyException, so callers must use the byte-array, handle-backed forms instead.
     */
    public void changeKey(CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Destroys the native key and drops the reference; a second call finds null and does nothing,
     * but any later forwarding call on this object fails with NullPointerException.
     */
    public void clear() {
        CryptKey cryptKey = this.keyHandle;
        if (cryptKey != null) {
            cryptKey.destroy();
        }
        this.keyHandle = null;
    }

    public abstract Object clone() throws CloneNotSupportedException;

    public void decrypt(int count, byte[] input, int inputOffset, byte[] output, int outputOffset, int length, int[] iv, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public void decrypt(int count, int[] input, int[] output, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Forwards to native decryption with the final-chunk flag; an IllegalArgumentException from
     * the handle is rethrown as InvalidKeyException, while ShortBufferException passes through
     * unchanged.
     */
    public void decrypt(byte[] data, int[] length, boolean last) throws InvalidKeyException, ShortBufferException {
        try {
            this.keyHandle.decrypt(last, data, length);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    /**
     * Queries the handle for the output size of decrypting length bytes, with last marking the
     * final chunk; the same exception translation as decrypt applies.
     */
    public int decryptLength(int length, boolean last) throws InvalidKeyException {
        try {
            return this.keyHandle.decryptLength(last, length);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    public void diversKey(byte[] data) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public void diversKey2012(byte[] data) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Derives a new native key from this one inside this key's own context, using the blob,
     * algorithm id and usage as given, and returns it as a new GostSecretKey; this object keeps
     * its own handle.
     */
    public SecretKey diversKeyByBlob(byte[] compiledRawData, int algId, int keyUsage) {
        CryptKey cryptKey = this.keyHandle;
        CryptKey derivedKey = cryptKey.deriveKeyByBlob(algId, cryptKey.getContext(), compiledRawData, keyUsage);

        return new GostSecretKey(
                new JCSPSecretKeySpec(derivedKey)
        );
    }

    public void encrypt(int count, byte[] input, int inputOffset, byte[] output, int outputOffset, int length, int[] iv, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public void encrypt(int count, int[] input, int[] output, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Mirror of decrypt: native encryption with the final-chunk flag and IllegalArgumentException
     * rethrown as InvalidKeyException.
     */
    public void encrypt(byte[] data, int[] length, boolean last) throws InvalidKeyException, ShortBufferException {
        try {
            this.keyHandle.encrypt(last, data, length);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    public int encryptLength(int length, boolean last) throws InvalidKeyException {
        try {
            return this.keyHandle.encryptLength(last, length);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    // Maps the native cipher mode to the MODE_* constant.
    public int getEncryptMode() {
        // Native modes 1 to 4 map to CBC 32, ECB 16, CNT 64 and CFB 128, and any other native
        // value gives 0; for example native 3 returns 64.
        int mode = this.keyHandle.getMode();
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    return mode != 4 ? 0 : 128;
                }
                return 64;
            }
            return 16;
        }
        return 32;
    }

    public int[] getIV() {
        // Unlike the other unsupported members this throws the unchecked IllegalArgumentException,
        // since the signature declares no checked exception; the IV is available only as bytes
        // through getIV_byte.
        throw new IllegalArgumentException("Unsupported method.");
    }

    public byte[] getIV_byte() throws InvalidKeyException {
        try {
            return this.keyHandle.getIV();
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    // Maps the native algorithm id to the key type; unknown ids are returned as is.
    public int getKeyType() {
        // Four native algorithm ids map to key types 240, 2048, 4096 and 8192; for example id
        // 26143 gives 2048. Any other id comes back unchanged, and setKeyType rejects such a
        // value.
        int algId = this.keyHandle.getAlgorithmId();
        if (algId == 26142) {
            return 240;
        }
        if (algId == 26143) {
            return 2048;
        }
        if (algId == 26144) {
            return 4096;
        }
        return algId == 26145 ? 8192 : algId;
    }

    public boolean getMixMode() {
        return this.keyHandle.getMixMode();
    }

    // Maps the native padding to the MODE_*_PADDING constant.
    public int getPadding() {
        // Native paddings 1 to 5 map to PKCS5 256, random 4096, zero 2048, ISO10126 512 and ANSI
        // X923 1024, and anything else reads as 0; setPadding is the inverse.
        int padding = this.keyHandle.getPadding();
        if (padding != 1) {
            if (padding != 2) {
                if (padding != 3) {
                    if (padding != 4) {
                        return padding != 5 ? 0 : 1024;
                    }
                    return 512;
                }
                return 2048;
            }
            return 4096;
        }
        return 256;
    }

    public ParamsInterface getParams() {
        // Reads native parameter 104 and turns it into a parameter object through
        // CryptParamsSpec.getInstance; setParams writes the same parameter.
        return CryptParamsSpec.getInstance(this.keyHandle.getParam(104));
    }

    public void imita(int[] mac, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public void imita(int[] mac, byte[] data, int offset, int length, CryptParamsInterface params) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public void methodGOSTR3411PRF(byte[][] output, byte[] seed, boolean flag) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }

    public MasterKeyInterface preHashMaster(byte[] clientRandom, byte[] serverRandom, boolean flag) throws InvalidKeyException, KeyManagementException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Installs the client random (param 21), the server random (param 22) and the pre-hash value
     * (param 34) on this key, then wraps a duplicate of the handle as a master key, so clearing or
     * collecting this key leaves the returned master key working.
     */
    public JCSPMasterKeyInterface preHashMaster(byte[] clientRandom, byte[] serverRandom, int preHash) throws InvalidKeyException, KeyManagementException {
        JCPLogger.subTrace("SecretKeyImpl:preHashMaster() key algorithm:", this.keyHandle.getAlgorithmId());

        JCPLogger.subTrace("SecretKeyImpl:preHashMaster() set client random");
        keyHandle.setParam(21, clientRandom);

        JCPLogger.subTrace("SecretKeyImpl:preHashMaster() set server random");
        keyHandle.setParam(22, serverRandom);

        JCPLogger.subTrace("SecretKeyImpl:preHashMaster() pre hash: ", preHash);
        // Converts the int into a byte array with Array.toByteArray so it can be set as a native
        // parameter.
        byte[] value = Array.toByteArray(preHash);

        keyHandle.setParam(34, value);

        return MasterKeySpec.getInstance((CryptKey) keyHandle.clone());
    }

    /**
     * Inverse of getEncryptMode: 16 sets native 2, 32 sets 1, 64 sets 3, 128 sets 4. Any other
     * value, including the 0 that getEncryptMode returns for an unknown native mode, returns early
     * and leaves the native mode as it was.
     */
    public void setEncryptMode(int mode) {
        CryptKey cryptKey;
        int nativeMode;
        if (mode == 16) {
            cryptKey = this.keyHandle;
            nativeMode = 2;
        } else if (mode == 32) {
            cryptKey = this.keyHandle;
            nativeMode = 1;
        } else if (mode == 64) {
            cryptKey = this.keyHandle;
            nativeMode = 3;
        } else if (mode != 128) {
            return;
        } else {
            cryptKey = this.keyHandle;
            nativeMode = 4;
        }
        cryptKey.setMode(nativeMode);
    }

    public void setIV_byte(byte[] iv) throws InvalidKeyException {
        try {
            this.keyHandle.setIV(iv);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e);
        }
    }

    /**
     * Inverse of getKeyType for its four types, for example 4096 sets algorithm id 26144; any
     * other key type throws IllegalArgumentException before the handle is touched.
     */
    public void setKeyType(int keyType) throws InvalidKeyException {
        CryptKey cryptKey;
        int algId;
        if (keyType == 240) {
            cryptKey = this.keyHandle;
            algId = 26142;
        } else if (keyType == 2048) {
            cryptKey = this.keyHandle;
            algId = 26143;
        } else if (keyType == 4096) {
            cryptKey = this.keyHandle;
            algId = 26144;
        } else {
            if (keyType != 8192) {
                throw new IllegalArgumentException();
            }
            cryptKey = this.keyHandle;
            algId = 26145;
        }
        cryptKey.setAlgorithmId(algId);
    }

    public void setMixMode(boolean mixMode) {
        this.keyHandle.setMixMode(mixMode);
    }

    /**
     * Inverse of getPadding, for example 512 becomes native 4; an unrecognised value, including
     * the 0 that getPadding returns for unknown native paddings, is passed to the handle as -1
     * rather than rejected here.
     */
    public void setPadding(int padding) {
        int nativePadding;
        if (padding == 256) {
            nativePadding = 1;
        } else if (padding == 512) {
            nativePadding = 4;
        } else if (padding == 1024) {
            nativePadding = 5;
        } else if (padding == 2048) {
            nativePadding = 3;
        } else if (padding != 4096) {
            nativePadding = -1;
        } else {
            nativePadding = 2;
        }
        this.keyHandle.setPadding(nativePadding);
    }

    public void setParams(CryptParamsInterface cryptParamsInterface) {
        // Stores the bytes from the OID's toByteZ in native parameter 104, the one getParams reads
        // back.
        this.keyHandle.setParam(104, cryptParamsInterface.getOID().toByteZ());
    }

    public void setParams(ParamsInterface paramsInterface) {
        // Only CryptParamsSpec instances are accepted; any other ParamsInterface implementation
        // fails the cast with ClassCastException.
        setParams((CryptParamsSpec) paramsInterface);
    }

    public SecretKeyInterface unwrap(byte[] wrappedKey, int[] iv, CryptParamsInterface params, boolean flag, boolean otherFlag) throws InvalidKeyException, KeyManagementException {
        throw new InvalidKeyException("Unsupported method.");
    }

    /**
     * Imports the wrapped blob with this key as the unwrapping key, in a new containerless
     * provider context created on each call and passing 1 as the import flag, then wraps the
     * resulting handle in a new key through SecretKeySpec.getInstance.
     */
    public JCSPSecretKeyInterface unwrap(byte[] wrappedKey) throws InvalidKeyException, KeyManagementException {
        CSPProv2001 csp = new CSPProv2001();
        csp.createWithoutContainer();
        return SecretKeySpec.getInstance(
                csp.importSessionSecretKey(wrappedKey, this.keyHandle, 1)
        );
    }

    public byte[] wrap(SecretKeyInterface secretKeyInterface) throws InvalidKeyException {
        try {
            // Exports the other key's native handle under this key with false as the export flag;
            // the argument must be an AbstractJCSPSecretKey or the cast throws ClassCastException,
            // and a KeyIsNotExportableException from the handle surfaces as InvalidKeyException.
            return this.keyHandle.exportKey(((AbstractJCSPSecretKey) secretKeyInterface).keyHandle, false);
        } catch (KeyIsNotExportableException e) {
            throw new InvalidKeyException(e);
        }
    }

    public byte[] wrap(SecretKeyInterface secretKeyInterface, int[] iv, CryptParamsInterface params, boolean flag, boolean otherFlag) throws InvalidKeyException {
        throw new InvalidKeyException("Unsupported method.");
    }
}
