/*
 * Provides the 512-bit GOST R 34.11-2012 hash through BouncyCastle, starting with
 * OID_HashGost2012_512.
 */
package ru.ZalteVio.JCP.Digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;

import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.params.DigestParamsSpec;
import ru.ZalteVio.JCP.params.OID;

/**
 * Хэш ГОСТ Р 34.11-2012, 512 бит.
 */
public class GostDigest2012_512 extends BcGostDigest {

    public GostDigest2012_512() {
        super(JCP.GOST_DIGEST_2012_512_NAME, DigestParamsSpec.OID_HashGost2012_512);
    }

    /**
     * Any OID gives the same fixed engine; only the reported OID follows reset.
     */
    protected ExtendedDigest create(OID params) {
        return new GOST3411_2012_512Digest();
    }
}
