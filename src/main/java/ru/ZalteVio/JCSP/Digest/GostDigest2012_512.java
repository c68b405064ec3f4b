/*
 * Fixes the CSP digest to the GOST R 34.11-2012 512-bit OID, giving 64-byte values.
 */
package ru.ZalteVio.JCSP.Digest;

import ru.ZalteVio.JCP.params.DigestParamsSpec;

/**
 * Хэш ГОСТ Р 34.11-2012 (512), вычисляемый CSP.
 */
public class GostDigest2012_512 extends GostDigest {

    public GostDigest2012_512() {
        super(DigestParamsSpec.OID_HashGost2012_512);
    }
}
