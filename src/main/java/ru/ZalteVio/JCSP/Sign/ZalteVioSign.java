/*
 * Implements the engine methods of a Java signature that hashes data with a provider digest and
 * signs or verifies the hash through the key. Init stores the key and its parameters; the first
 * later update, sign, verify or digest-parameter call builds the digest lazily in prepare. Sign
 * and verify finish the digest, hand the hash and digest algorithm identifier to the key, then
 * wipe and drop the digest so the next message starts fresh. Before hashing starts, setParameter
 * may swap in a copy of a caller's digest. Most failures reset the digest and update flag before
 * propagating.
 */
package ru.ZalteVio.JCSP.Sign;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;
import java.util.ResourceBundle;

import ru.ZalteVio.JCP.Digest.DigestForSign;
import ru.ZalteVio.JCP.Key.SpecKey;
import ru.ZalteVio.JCP.Sign.AbstractSignature;
import ru.ZalteVio.JCP.Sign.SignValue;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpecRSA;
import ru.ZalteVio.JCP.params.DigestParamsInterface;
import ru.ZalteVio.JCP.params.EllipticParamsInterface;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.Digest.GostDigest;
import ru.ZalteVio.JCSP.Key.GostPrivateKey;
import ru.ZalteVio.JCSP.Key.GostPublicKey;
import ru.ZalteVio.JCSP.Key.JCSPPrivateKeyInterface;
import ru.ZalteVio.JCSP.Key.JCSPPublicKeyInterface;
import ru.ZalteVio.JCSP.Key.PublicKeySpec;
import ru.ZalteVio.JCSP.Key.RSAPublicKey;

/**
 * Subclasses pass the algorithm name and digest OID; dataHash, initParams, signParams, digestType
 * and the digest factory come from the base class.
 */
public abstract class ZalteVioSign extends AbstractSignature {

    /**
     * Resource bundle where are error descriptions stored.
     */
    public static final String BUNDLE_NAME = "ru.ZalteVio.JCP.Sign.resources.sign";
    /**
     * Resource bundle.
     */

    public static final ResourceBundle resource = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());

    //
    // Словарь
    //

    /**
     * Message "InvKeyType".
     */
    public static final String INV_KEY_TYPE = "InvKeyType";

    /**
     * Message "InvParams".
     */
    public static final String INV_PARAMS_TYPE = "InvParams";

    /**
     * Message "InvSigLen".
     */
    public static final String INV_SIG_LEN = "InvSigLen";

    /**
     * Keys into the sign resource bundle: the first is looked up when digest parameters are set
     * after data was hashed, the second is used bare as an exception message, and the third names
     * the error for non-elliptic signing parameters.
     */
    private static final String UPDATED_MSG = "Updated";
    private static final String NOT_SUPPORT_MSG = "NotSupport";
    private static final String NEED_ELLIPTIC_KEY_MSG = "NeedEllipticKey";

    /**
     * Длина цифровой подписи.
     */
    public static final int SIGNATURE_LENGTH_2001 = 64;

    protected static final String GEN_SHA1 = "GenSHA1";

    protected static final String GEN_SHA256 = "GenSHA256";

    /**
     * Ключ проверки ЭП.
     */
    protected JCSPPublicKeyInterface publicKey = null;

    /**
     * Ключ формирования ЭП.
     */
    protected JCSPPrivateKeyInterface privateKey = null;

    /**
     * Было обновление хеша.
     */
    private boolean updated = false;

    /**
     * Был задан дайджест.
     */
    private boolean externalDigest = false;

    /**
     * @param algName   Алгоритм подписи
     * @param digestOID OID алгоритма хеширования
     */
    protected ZalteVioSign(String algName, String digestOID) {

      // An init call must come first, because prepare throws InvalidKeyException while initParams
      // is null, which is how update, sign and verify fail without a key.
      super(algName, digestOID);
    }

    /**
     * Подготовка подписи к работе.
     *
     * @throws InvalidKeyException
     */
    private void prepare() throws InvalidKeyException {
        // Builds the digest only when none exists, so calls within one message reuse it, and sign,
        // verify or resetState must null it before a new one is built.
        if (dataHash == null) {
            try {
                // initParams is set from the key by the init methods and must describe both the
                // digest and the signing parameters.
                if (initParams == null) {
                    throw new InvalidKeyException(resource.getString(INV_PARAMS_TYPE));
                }
                if (!(initParams instanceof AlgIdInterface)) {
                    throw new InvalidKeyException(resource.getString(INV_PARAMS_TYPE));
                }
                externalDigest = false;
                dataHash = getDigestObject();
                // RSA parameters leave the digest as getDigestObject built it; any other parameter
                // set re-keys it to the digest OID the key carries.
                if (!(initParams instanceof AlgIdSpecRSA)) {
                    dataHash.reset(((AlgIdInterface)initParams)
                                       .getDigestParams()
                                       .getOID());
                }
                signParams = ((AlgIdInterface)initParams).getSignParams();
            }
            catch (Error err) {
                // Each failure drops the half-built digest, so the next call retries prepare from
                // scratch instead of using a digest with the wrong parameters.
                resetState();
                throw err;
            }
            catch (RuntimeException err) {
                resetState();
                throw err;
            }
            catch (InvalidKeyException err) {
                resetState();
                throw err;
            }

            // Runs only after a fresh digest was built here, so a digest supplied through
            // setParameter skips this check.
            checkEllipticParams();

        }
    }

    protected void checkEllipticParams() throws InvalidKeyException{
        // Null signing parameters pass; a non-null value must be elliptic. Subclasses may override
        // this check.
        if (this.signParams != null && !(this.signParams instanceof EllipticParamsInterface)) {
            throw new InvalidKeyException(resource.getString(NEED_ELLIPTIC_KEY_MSG));
        }
    }

    /**
     * Сброс подписи.
     */
    void resetState() {
        // Resets the digest before dropping it so its buffered state is cleared; clearing updated
        // lets setParameter be used again.
        if (dataHash != null) {
            dataHash.engineReset();
            dataHash = null;
        }
        updated = false;
    }

    /**
     * No parameters are exposed; every name yields null.
     */
    protected Object engineGetParameter(String param) {
        return null;
    }


    /**
     * Подготовка подписи к созданию ЭП.
     *
     * @param key Закрытый ключ
     * @throws InvalidKeyException
     */
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {

        try {
            JCPLogger.enter();
            // A key that is not a GostPrivateKey fails the cast with ClassCastException, which the
            // RuntimeException handler below turns into a reset and rethrow.
            privateKey = (JCSPPrivateKeyInterface)((GostPrivateKey)key).getSpec();
            // Параметры ключа
            initParams = privateKey.getParams();
            JCPLogger.exit();
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    }

  /**
     * Подготовка подписи к проверке ЭП.
     *
     * @param key Открытый ключ
     * @throws InvalidKeyException
     */
    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {

        try {
            JCPLogger.enter();

            // Provider keys are used directly; any other key is rebuilt below from its encoded
            // form.
            if (key instanceof GostPublicKey) {
                publicKey = (JCSPPublicKeyInterface)((GostPublicKey)key)
                    .getSpec();
                // Параметры ключа
                initParams = publicKey.getParams();
            }
            else {

                // An RSA key is accepted whatever its class; a non-RSA key must be a SpecKey
                // wrapping a provider public key spec, otherwise the message names its class.
                boolean rsa = key.getAlgorithm().equals("RSA");
                // Проверка типа ключа.
                if (!((key instanceof SpecKey && ((SpecKey)key)
                    .getSpec() instanceof JCSPPublicKeyInterface) || rsa)) {
                    throw new InvalidKeyException(resource
                                                      .getString(INV_KEY_TYPE) +
                                                  " " +
                                                  key.getClass()
                                                      .getCanonicalName());
                }

                try {
                    // RSA keys are rebuilt as untrusted; other keys keep the trust flag of their
                    // current spec.
                    boolean trusted = !rsa && ((JCSPPublicKeyInterface)((SpecKey)key)
                        .getSpec()).isTrusted();
                    PublicKeySpec keySpec =
                        new PublicKeySpec(key.getEncoded(), trusted);
                    // The encoded bytes are parsed into a new provider key of the matching kind,
                    // and that key's spec becomes publicKey.
                    publicKey = (JCSPPublicKeyInterface) (
                      rsa ? new RSAPublicKey(keySpec) :
                            new GostPublicKey(keySpec)).getSpec();
                    initParams = publicKey.getParams();
                }
                catch (InvalidKeySpecException e) {
                    // Unparsable encodings are reported as a wrong key type, with the key's string
                    // form appended.
                    throw new InvalidKeyException(resource
                                                      .getString(INV_KEY_TYPE) +
                                                  " " + key);
                }

                catch (InvalidAlgorithmParameterException e) {
                    // Only this branch logs before throwing; both exceptions reach the outer
                    // handler, which resets state.
                    InvalidKeyException err = new InvalidKeyException(resource
                                                                          .getString(INV_KEY_TYPE));
                    JCPLogger.error(err);
                    throw err;
                }
            }
            JCPLogger.exit();
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (InvalidKeyException err) {
            resetState();
            throw err;
        }
    }

    /**
     * Не поддерживается.
     *
     * @param param
     * @param value
     * @throws InvalidParameterException
     */
    protected void engineSetParameter(String param, Object value) throws
                                                                  InvalidParameterException {

        // Named parameters are never supported; the message is the bare key name, not text looked
        // up in the resource bundle.
        throw new InvalidParameterException(NOT_SUPPORT_MSG);
    }

    /**
     * Установка параметров алгоритма хеширования или дайджеста.
     *
     * @param params
     * @throws InvalidAlgorithmParameterException
     */
    protected void engineSetParameter(AlgorithmParameterSpec params) throws
                                                                     InvalidAlgorithmParameterException {

        // Thrown before the guarded block, so a null spec leaves the current digest and update
        // flag untouched.
        if (params == null) {
            throw new UnsupportedOperationException("Parameter is null");
        }

        try {
            JCPLogger.enter();
            try {
                //Если были операции обновления
                if (updated) {
                    // Digest parameters cannot change once data has been hashed into the current
                    // message; the outer handler then also resets state, so the data hashed so far
                    // is discarded.
                    throw new InvalidAlgorithmParameterException(resource
                                                                     .getString(UPDATED_MSG));
                }

                // Некорректные параметры
                if (!(params instanceof DigestParamsInterface) &&
                    !(params instanceof DigestForSign)) {
                    throw new InvalidAlgorithmParameterException(resource
                                                                     .getString(INV_PARAMS_TYPE));
                }

                // The three raw digest types reject both kinds of spec.
                if (digestType.equals("RawGOST") ||
                    digestType.equals("RawGOST_2012_256") ||
                    digestType.equals("RawGOST_2012_512")) {
                    throw new InvalidAlgorithmParameterException(resource
                                                                     .getString(INV_PARAMS_TYPE));
                }

                // prepare makes sure a digest exists, then the OID from the spec replaces the one
                // prepare took from the key.
                if (params instanceof DigestParamsInterface) {
                    //Параметры алгоритма хеширования
                    prepare();
                    // Задаем параметры алгоритма хеширования
                    dataHash.reset(((DigestParamsInterface)params)
                                       .getOID());
                }
                else {
                    // Hashing uses a clone of the caller's digest, not the caller's digest object
                    // itself.
                    MessageDigest digest = (MessageDigest) ( (DigestForSign)
                        params).getDigest().clone();
                    // Only provider digests are accepted; externalDigest makes sign and verify
                    // skip clearContext on it, and since dataHash is now non-null, prepare will
                    // not replace it.
                    if (digest instanceof GostDigest) {
                        externalDigest = true;
                        dataHash = (GostDigest) digest;
                    }
                    else {
                        throw new InvalidAlgorithmParameterException(resource
                            .getString(INV_PARAMS_TYPE));
                    }
                }
            }
            catch (InvalidAlgorithmParameterException err) {
                JCPLogger.error(err);
                throw err;
            }
            catch (CloneNotSupportedException err) {
                JCPLogger.error(err.getMessage(), err);
                throw new InvalidAlgorithmParameterException(err);
            }
            JCPLogger.exit();
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (InvalidAlgorithmParameterException err) {
            resetState();
            throw err;
        }
    catch (InvalidKeyException err) {
            // prepare reports parameter problems as InvalidKeyException; they are rewrapped to fit
            // this method's declared exception.
            resetState();
            throw new InvalidAlgorithmParameterException(err);
        }
    }

    /**
     * Формирование подписи.
     *
     * @return ЭП
     * @throws SignatureException
     */
    protected byte[] engineSign() throws SignatureException {

        try {
            JCPLogger.enter();
            SignValue signValue;
            // engineDigestWithCheck finishes the message hash, which privateKey signs together
            // with the digest's algorithm identifier.
            try {
                // Подготовка алгоритма к подписи
                prepare();
                // Хеш сообщения
                byte[] digest = dataHash.engineDigestWithCheck();

                // Подпись
                signValue = privateKey.signature(digest,
                                                 dataHash.getAlgorithmIdentifier());

            }
            catch (InvalidKeyException err) {
                // Key or parameter problems from prepare surface as SignatureException, the only
                // checked exception this method declares.
                JCPLogger.error(err);
                throw new SignatureException(err);
            }
            catch (SignatureException err) {
                JCPLogger.error(err);
                throw err;
            }

            //Обнуление внутренних переменных в объекте
            // класса хеширования
            dataHash.engineReset();
            // A caller-supplied digest clone keeps its context; a digest built by prepare also has
            // its context cleared.
            if (!externalDigest) {
                dataHash.clearContext();
            }
            // Dropping the digest and clearing updated makes the next update build a fresh digest
            // through prepare and allows setParameter again.
            dataHash = null;
            updated = false;
            JCPLogger.exit();

            return signValue.encode();
        }
        catch (Error err) {
                // Unexpected failures still discard the digest, so a later call does not reuse the
                // half-hashed message.
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (SignatureException err) {
            resetState();
            throw err;
        }
    }

    /**
     * Включение байта в хеш.
     *
     * @param b
     */
    protected void engineUpdate(byte b) {

        try {
            // Подготовка алгоритма к подписи
            prepare();
            // Set before hashing; this flag blocks later digest parameter changes for the current
            // message.
            updated = true;
            //Хеширование данных
            dataHash.engineUpdate(b);
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (InvalidKeyException err) {
            resetState();
            // engineUpdate declares no checked exceptions, so an InvalidKeyException from prepare
            // is wrapped unchecked after the reset.
            throw new RuntimeException(err);
        }
    }

    /**
     * Добавление кусочка данных в хеш.
     *
     * @param b
     * @param off
     * @param len
     */
    protected void engineUpdate(byte[] b, int off, int len) {

        try {
            // Подготовка алгоритма к подписи
            prepare();
            // Same sequence as the single-byte form; off and len are passed unchanged to the
            // digest.
            updated = true;
            //Хеширование данных
            dataHash.engineUpdate(b, off, len);
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (InvalidKeyException err) {
            resetState();
            throw new RuntimeException(err);
        }
    }

    /**
     * Проверка подписи.
     *
     * @param sigBytes Подпись
     * @return True, если все в порядке
     * @throws SignatureException
     */
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {

        try {
            // Treats the whole array, from offset 0, as the signature; a null array fails with
            // NullPointerException and resets state.
            return engineVerify(sigBytes, 0, sigBytes.length);
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (SignatureException err) {
            resetState();
            throw err;
        }
    }

    /**
     * Проверка подписи.
     *
     * @param b   Подпись
     * @param off
     * @param len
     * @return True, если все в порядке
     * @throws SignatureException
     */
    protected boolean engineVerify(byte[] b, int off, int len) throws
        SignatureException {


        try {
            JCPLogger.enter();
            boolean signatureValid = false;

            try {
                // Подготовка алгоритма к подписи
                prepare();

                // The expected length comes from the base class; the check below needs at least
                // that many bytes both in len and after off.
                int realSigLen = getSignatureLength();

                // For an expected length of 64, off 10 in a 70-byte array leaves 60 bytes and is
                // rejected, while len 80 with enough bytes passes and only the first 64 are read.
                if ( (len < realSigLen) ||
                      ( (b.length - off) < (
                          realSigLen))) {
                    throw new SignatureException(resource.getString
                                                 (INV_SIG_LEN));
                }

                byte[] sigBytes;

                // Извлекаем подпись
                sigBytes = new byte[realSigLen];
                // Only the leading realSigLen bytes are copied; any extra bytes within len are
                // ignored.
                System.arraycopy(b, off, sigBytes, 0, realSigLen);

                GostSignature signValue = new GostSignature(sigBytes);

                // Finishes the hash of all data fed since the last sign, verify or reset.
                byte[] digest = dataHash.engineDigestWithCheck();

                // A false result from the key is returned as is, after the same digest cleanup as
                // in engineSign.
                signatureValid = publicKey.verifySignature(signValue,
                    digest, dataHash.getAlgorithmIdentifier());

                //Обнуление внутренних переменных
                dataHash.engineReset();
                if (!externalDigest) {
                    dataHash.clearContext();
                }
                dataHash = null;
                updated = false;
            }
            catch (SignatureException err) {
                JCPLogger.error(err);
                throw err;
            }
            catch (InvalidKeyException err) {
                JCPLogger.error(err);
                throw new SignatureException(err);
            }
            JCPLogger.exit();

            return signatureValid;
        }
        catch (Error err) {
                resetState();
                throw err;
        }
    catch (RuntimeException err) {
            resetState();
            throw err;
        }
    catch (SignatureException err) {
            resetState();
            throw err;
        }

    }

    /**
     * Client requests that the object be finalized.
     *
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        try {
            // Resets the digest when the object is collected; super.finalize runs even if the
            // reset throws.
            resetState();
        }
        finally {
            super.finalize();
        }
    }


    public String toString() {

        // With a public key set, its parameters are shown; otherwise the private key's parameters,
        // or an uninitialised marker when neither key exists.
        return publicKey != null
            ? "\n params: " + publicKey.getParams().toString()
            : "Gost Signature" + (privateKey == null ? "\nUNINIIALIZED" :
                                  "\n params: " + privateKey.getParams().toString());
    }

}
