/*
 * Secret key wrapper around a 512-bit symmetric key spec: it reports a fixed algorithm name and
 * size, exposes no encoding or format, and hands out the spec itself through getSpec or a cloned
 * copy through cloneSpec.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

import ru.ZalteVio.JCP.Key.KeyInterface;

public class Symmetric512Key implements SecretKey, JCSPSpecKey {

    private JCSPSymmetric512KeySpec spec;

    /**
     * Create a key using the specification
     */
    public Symmetric512Key(JCSPSymmetric512KeySpec s) {
        spec = s;
    }

    public static JCSPSecretKeyInterface cloneSpec(Key key) throws InvalidKeyException {
        try {
            // Any failure, including a key that is not a Symmetric512Key or a clone that throws,
            // is rethrown as InvalidKeyException with the cause attached.
            return (JCSPSecretKeyInterface)((JCSPSecretKeyInterface)((Symmetric512Key)key).getSpec()).clone();
        } catch(Exception e) {
            throw new InvalidKeyException(e);
        }
    }

    /**
     * @see KeyInterface#clear()
     */
    public void clear() {
    }

    /**
     * @see java.security.Key#getAlgorithm()
     */
    public String getAlgorithm() {
        return "SYMMETRIC512";
    }

    /**
     * @see java.security.Key#getEncoded()
     */
    public byte[] getEncoded() {
	return null;
    }

    /**
     * @see java.security.Key#getFormat()
     */
    public String getFormat() {
	return null;
    }

    // JCSPSpecKey interface
    public KeyInterface getSpec() {

	return spec;
    }

    public int getKeySize() {

	return 512;
    }
}
