/*
 * MacSpi for the GOST 28147-89 MAC, computed by the Bouncy Castle GOST28147Mac engine. Input is
 * buffered in full until engineDoFinal, which builds a fresh engine, keys it, feeds the whole
 * buffer and empties it. Because the engine exists only inside engineDoFinal, cloning just copies
 * the key and the buffered bytes, and the copy can continue independently.
 */
package ru.ZalteVio.JCSP.Mac;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Имитовставка ГОСТ 28147-89 (4 байта) на ключе 256 бит. Поданные данные хранятся до
 * вычисления, поэтому копия объекта продолжает с того же места.
 */
public class GostImita extends MacSpi implements Cloneable {

    private byte[] key;
    /**
     * Accumulates every byte since init, reset or the last doFinal; it grows without limit until
     * then.
     */
    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    protected int engineGetMacLength() {
        return 4;
    }

    protected void engineInit(Key k, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] raw = k == null ? null : k.getEncoded();
        // Accepts only a key whose encoding is exactly 32 bytes; a null key, a null encoding or
        // any other length is rejected, and params are not read.
        if (raw == null || raw.length != 32)
            throw new InvalidKeyException("Нужен ключ ГОСТ 28147-89 длиной 256 бит");
        // Keeps a copy so later changes to the caller's encoding do not change the MAC key.
        key = raw.clone();
        data.reset();
    }

    protected void engineUpdate(byte input) {
        data.write(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        data.write(input, offset, len);
    }

    protected byte[] engineDoFinal() {
        // A new engine is made per call, so no engine state survives between MACs.
        GOST28147Mac mac = new GOST28147Mac();
        mac.init(new KeyParameter(key));
        byte[] in = data.toByteArray();
        mac.update(in, 0, in.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        // Clearing the buffer makes the next MAC start fresh with the same key.
        data.reset();
        return out;
    }

    protected void engineReset() {
        data.reset();
    }

    public Object clone() throws CloneNotSupportedException {
        GostImita copy = (GostImita) super.clone();
        // super.clone would share the buffer, so the copy gets its own stream holding the same
        // bytes.
        copy.data = new ByteArrayOutputStream();
        byte[] in = data.toByteArray();
        copy.data.write(in, 0, in.length);
        return copy;
    }
}
