/*
 * Fixes the CSP digest to the OID_HashVerbaO parameter set, which hashAlgId maps to CALG_GR3411,
 * with a 32-byte length.
 */
package ru.ZalteVio.JCSP.Digest;

import ru.ZalteVio.JCP.params.DigestParamsSpec;

/**
 * Хэш ГОСТ Р 34.11-94 (параметры «КриптоПро»), вычисляемый CSP.
 */
public class GostDigest94 extends GostDigest {

    public GostDigest94() {
        super(DigestParamsSpec.OID_HashVerbaO);
    }
}
