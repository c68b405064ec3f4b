/*
 * A signature engine that hashes input with a GOST digest and signs or verifies the hash with
 * BouncyCastle's elliptic-curve GOST signer. In raw mode it instead buffers a hash the caller
 * supplies. One of the init methods must run first. Init converts the JCA key to BouncyCastle
 * parameters, checks the curve order size against keySize, creates the signer and a fresh digest,
 * and clears the buffers. Sign and verify each consume the accumulated input. keySize fixes the
 * byte length of both signature halves.
 */
package ru.ZalteVio.JCP.Sign;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECGOST3410Signer;
import org.bouncycastle.crypto.signers.ECGOST3410_2012Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.BigIntegers;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Random.CPRandom;

/**
 * Подпись ГОСТ Р 34.10-2001/2012: хэш данных ГОСТ Р 34.11 и подпись на эллиптической
 * кривой, вычисляемые BouncyCastle. Значение подписи — s||r (ГОСТ); вариант «ZalteVio»
 * выдаёт те же байты в обратном порядке (как CryptoAPI). Вариант «NONE» подписывает
 * переданный готовый хэш.
 */
abstract class BcGostSign extends SignatureSpi {

    /**
     * The curve size in bits: 256 gives 32-byte halves and a 64-byte signature.
     */
    private final int keySize;
    private final boolean reversed;
    /**
     * In raw mode the input must already be a hash exactly keySize/8 bytes long.
     */
    private final boolean raw;
    private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    private AbstractGostDigest digest;
    private DSAExt signer;
    private ECKeyParameters key;

    BcGostSign(int keySize, boolean reversed, boolean raw) {
        this.keySize = keySize;
        this.reversed = reversed;
        this.raw = raw;
    }

    /** Хэш для этой подписи. */
    protected abstract AbstractGostDigest createDigest();

    private int halfLength() {
        return keySize / 8;
    }

    private DSAExt createSigner() {
        // 512-bit keys and subclasses marked Gost2012 get the 2012 signer. A 256-bit subclass
        // without the marker gets the 2001 signer.
        return keySize == 512 || this instanceof Gost2012 ? new ECGOST3410_2012Signer() : new ECGOST3410Signer();
    }

    private void checkKeySize(ECKeyParameters params) throws InvalidKeyException {
        int bits = params.getParameters().getN().bitLength();
        // The order's bit length, rounded up to whole bytes, must equal keySize. For example, 255
        // bits gives (255+7)/8*8 = 256 and passes for keySize 256, while a 512-bit order fails
        // there.
        if ((bits + 7) / 8 * 8 != keySize)
            throw new InvalidKeyException("Длина ключа (" + bits + ") не подходит для алгоритма подписи");
    }

    private void reset() {
        rawData.reset();
        if (digest != null)
            digest.engineReset();
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        // Conversion and the size check run before any field is assigned, so a rejected key leaves
        // the previous state unchanged.
        ECKeyParameters params = (ECKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
        checkKeySize(params);
        key = params;
        signer = createSigner();
        // Per-signature randomness comes from a new CPRandom-backed SecureRandom.
        signer.init(true, new ParametersWithRandom(params, CPRandom.getSecureRandom()));
        // A new digest is created on every init, and raw mode needs none.
        digest = raw ? null : createDigest();
        // Discards anything buffered from an earlier message.
        reset();
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        ECKeyParameters params = (ECKeyParameters) ECUtil.generatePublicKeyParameter(publicKey);
        checkKeySize(params);
        key = params;
        signer = createSigner();
        signer.init(false, (CipherParameters) params);
        digest = raw ? null : createDigest();
        reset();
    }

    protected void engineUpdate(byte b) throws SignatureException {
        // An update before any init fails here rather than on a null digest.
        checkInit();
        if (raw)
            rawData.write(b);
        else
            digest.engineUpdate(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        checkInit();
        if (raw)
            rawData.write(b, off, len);
        else
            digest.engineUpdate(b, off, len);
    }

    private void checkInit() throws SignatureException {
        if (signer == null)
            throw new SignatureException("Объект подписи не инициализирован ключом");
    }

    private byte[] takeHash() throws SignatureException {
        byte[] hash;
        if (raw) {
            hash = rawData.toByteArray();
            rawData.reset();
            // The buffer is emptied before the length check, so a rejected hash is discarded as
            // well. For example, keySize 256 requires exactly 32 bytes.
            if (hash.length != halfLength())
                throw new SignatureException("Длина хэша должна быть " + halfLength() + " байт");
        } else {
            hash = digest.engineDigest();
        }
        return hash;
    }

    protected byte[] engineSign() throws SignatureException {
        checkInit();
        // BouncyCastle returns r at index 0 and s at index 1.
        BigInteger[] rs = signer.generateSignature(takeHash());
        int half = halfLength();
        byte[] out = new byte[2 * half];
        // s is placed first, then r, each left-padded to half bytes. For keySize 256, s fills
        // bytes 0 to 31 and r fills bytes 32 to 63.
        System.arraycopy(BigIntegers.asUnsignedByteArray(half, rs[1]), 0, out, 0, half);
        System.arraycopy(BigIntegers.asUnsignedByteArray(half, rs[0]), 0, out, half, half);
        if (reversed)
            org.bouncycastle.util.Arrays.reverseInPlace(out);
        return out;
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        checkInit();
        int half = halfLength();
        // The hash is taken before the length check, so even a malformed signature consumes the
        // message.
        byte[] hash = takeHash();
        if (sigBytes == null || sigBytes.length != 2 * half)
            throw new SignatureException("Неверная длина подписи");
        // The array is cloned so the reversal does not alter the caller's array.
        byte[] sig = sigBytes.clone();
        if (reversed)
            org.bouncycastle.util.Arrays.reverseInPlace(sig);
        // This mirrors engineSign: undo any reversal, then read s from the first half and r from
        // the second as unsigned big-endian numbers.
        BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(sig, 0, half));
        BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(sig, half, 2 * half));
        return signer.verifySignature(hash, r, s);
    }

    protected void engineSetParameter(String param, Object value) {
        // Every attempt to set a parameter is refused.
        throw new InvalidParameterException("Параметр не поддерживается: " + param);
    }

    protected Object engineGetParameter(String param) {
        return null;
    }

    /** Метка подписей ГОСТ Р 34.10-2012. */
    interface Gost2012 {
    }
}
