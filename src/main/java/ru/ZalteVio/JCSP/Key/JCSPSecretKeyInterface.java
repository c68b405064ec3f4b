/*
 * Contract for a symmetric key whose material lives in the CSP. Callers encrypt, decrypt and
 * compute imitation values through it, wrap and unwrap other keys, and derive keys and TLS master
 * keys. They also read or set the IV, mode, padding and parameters that later operations use.
 * Sizes travel in int arrays, which lets an implementation report lengths back through the same
 * argument.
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

/**
 * Симметричный ключ CSP: шифрование, имитовставка, экспорт и импорт, выработка ключей TLS.
 */
public interface JCSPSecretKeyInterface extends SecretKeyInterface, Cloneable {

    void changeKey(CryptParamsInterface newKeyParams) throws InvalidKeyException;

    void clear();

    /**
     * Redeclared here because Object.clone is protected; this makes cloning callable through the
     * interface type, and the interface also extends Cloneable.
     */
    Object clone() throws CloneNotSupportedException;

    void decrypt(int envKey, byte[] iv, int ivOffset, byte[] encText, int etOffset, int length, int[] outSize, CryptParamsInterface params) throws InvalidKeyException;

    void decrypt(int envKey, int[] inSize, int[] outSize, CryptParamsInterface params) throws InvalidKeyException;

    /**
     * The done flag separates intermediate data from the final call. decryptLength takes the same
     * len and done pair, letting a caller size buf for this call in advance.
     */
    void decrypt(byte[] buf, int[] size, boolean done) throws InvalidKeyException, ShortBufferException;

    int decryptLength(int len, boolean done) throws InvalidKeyException;

    void diversKey(byte[] nu) throws InvalidKeyException;

    void diversKey2012(byte[] nu) throws InvalidKeyException;

    void encrypt(int envKey, byte[] iv, int ivOffset, byte[] text, int textOffset, int length, int[] outSize, CryptParamsInterface params) throws InvalidKeyException;

    void encrypt(int envKey, int[] inSize, int[] outSize, CryptParamsInterface params) throws InvalidKeyException;

    void encrypt(byte[] buf, int[] size, boolean done) throws InvalidKeyException, ShortBufferException;

    int encryptLength(int len, boolean done) throws InvalidKeyException;

    int getAlgorithmIdentifier();

    int getEncryptMode();

    int[] getIV();

    byte[] getIV_byte() throws InvalidKeyException;

    boolean getMixMode();

    int getPadding();

    ParamsInterface getParams();

    void imita(int[] imita, CryptParamsInterface params) throws InvalidKeyException;

    void imita(int[] imita, byte[] data, int offset, int length, CryptParamsInterface params) throws InvalidKeyException;

    CapiHash makeNewHMAC(int algId, OID algOid) throws InvalidKeyException;

    CapiHash makeNewHash(byte[] data) throws InvalidKeyException;

    void methodGOSTR3411PRF(byte[][] S, byte[] label, boolean dkLen256) throws InvalidKeyException;

    MasterKeyInterface preHashMaster(byte[] nu, byte[] b0, boolean dkLen256) throws InvalidKeyException, KeyManagementException;

    /**
     * Overload taking a block size instead of the dkLen256 flag. It returns the JCSP master-key
     * type rather than the generic one.
     */
    JCSPMasterKeyInterface preHashMaster(byte[] nu, byte[] b0, int blockSize) throws InvalidKeyException, KeyManagementException;

    void setEncryptMode(int encryptMode);

    void setIV_byte(byte[] IV) throws InvalidKeyException;

    void setMixMode(boolean mixMode);

    void setPadding(int padding);

    /**
     * Which of the two setParams overloads a call binds to is fixed at compile time by the
     * argument's static type.
     */
    void setParams(CryptParamsInterface params);

    void setParams(ParamsInterface params);

    SecretKeyInterface unwrap(byte[] usk, int[] userk, CryptParamsInterface keyParams, boolean forMac, boolean forEnc) throws InvalidKeyException, KeyManagementException;

    /**
     * The single-argument unwrap returns the JCSP key type, unlike the five-argument form, which
     * returns the generic SecretKeyInterface.
     */
    JCSPSecretKeyInterface unwrap(byte[] usk) throws InvalidKeyException, KeyManagementException;

    byte[] wrap(SecretKeyInterface secretKey) throws InvalidKeyException;

    byte[] wrap(SecretKeyInterface userKey, int[] iv, CryptParamsInterface keyParams, boolean forMac, boolean forEnc) throws InvalidKeyException;
}
