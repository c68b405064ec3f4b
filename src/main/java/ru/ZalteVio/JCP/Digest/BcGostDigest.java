/*
 * Adapts a BouncyCastle ExtendedDigest to the GOST digest API. The constructor and reset(OID) get
 * the engine from the subclass's create method for a given parameter OID. The other engine methods
 * pass straight through to that engine.
 */
package ru.ZalteVio.JCP.Digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;

import ru.ZalteVio.JCP.params.OID;

/**
 * Хэш ГОСТ, вычисляемый реализацией BouncyCastle.
 */
abstract class BcGostDigest extends AbstractGostDigest {

    /**
     * This is replaced whenever reset is given a different parameter OID, so it always matches
     * params.
     */
    protected ExtendedDigest digest;
    protected OID params;

    BcGostDigest(String algorithm, OID params) {
        super(algorithm);
        this.params = params;
        this.digest = create(params);
    }

    /** Движок хэширования для набора параметров. */
    protected abstract ExtendedDigest create(OID params);

    public void reset(OID digestParams) {
        // A null OID or the current OID only clears the engine; a new OID rebuilds it through
        // create. For example, moving from OID_HashVerbaO to OID_HashTest gives a fresh engine.
        if (digestParams != null && !digestParams.equals(params)) {
            params = digestParams;
            digest = create(digestParams);
        } else {
            digest.reset();
        }
    }

    public OID getAlgorithmIdentifier() {
        return params;
    }

    public void engineUpdate(byte input) {
        digest.update(input);
    }

    public void engineUpdate(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    public byte[] engineDigest() {
        // The output array is sized from the engine, and doFinal writes the hash into it and
        // resets the engine for the next message.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public void engineReset() {
        digest.reset();
    }

    protected int engineGetDigestLength() {
        return digest.getDigestSize();
    }

    public Object clone() throws CloneNotSupportedException {
        BcGostDigest copy = (BcGostDigest) super.clone();
        // The engine is copied through Memoable so the clone hashes on independently of the
        // original; this requires the engine from create to implement Memoable.
        copy.digest = (ExtendedDigest) ((Memoable) digest).copy();
        return copy;
    }
}
