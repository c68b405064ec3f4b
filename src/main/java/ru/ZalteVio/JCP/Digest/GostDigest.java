/*
 * Provides the GOST R 34.11-94 hash, which starts with the OID_HashVerbaO parameter set; create
 * chooses the engine's S-box according to the parameter OID.
 */
package ru.ZalteVio.JCP.Digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.engines.GOST28147Engine;

import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.params.DigestParamsSpec;
import ru.ZalteVio.JCP.params.OID;

/**
 * Хэш ГОСТ Р 34.11-94 (набор параметров «КриптоПро» по умолчанию).
 */
public class GostDigest extends BcGostDigest {

    public GostDigest() {
        super(JCP.GOST_DIGEST_NAME, DigestParamsSpec.OID_HashVerbaO);
    }

    protected ExtendedDigest create(OID params) {
        // Only OID_HashTest selects the "D-Test" S-box; every other OID, unknown ones included,
        // falls back to "D-A".
        String sbox = DigestParamsSpec.OID_HashTest.equals(params) ? "D-Test" : "D-A";
        return new GOST3411Digest(GOST28147Engine.getSBox(sbox));
    }
}
