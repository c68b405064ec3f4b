/*
 * Translates between OIDs and CSP algorithm IDs. keyAlgId and keyOid are inverse maps over the
 * same six key types, and hashAlgId picks a hash algorithm ID for a digest OID. Unknown key OIDs
 * give 0 and unknown IDs give null.
 */
package ru.ZalteVio.JCSP.Key;

import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.DigestParamsSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;

/**
 * Идентификаторы алгоритмов CSP (ALG_ID) для OID ключей и хэшей.
 */
public final class CspAlgorithms {

    public static final int CALG_GR3410EL = 0x2E23;
    public static final int CALG_DH_EL_SF = 0xAA24;
    public static final int CALG_GR3410_12_256 = 0x2E49;
    public static final int CALG_GR3410_12_512 = 0x2E3D;
    public static final int CALG_DH_GR3410_12_256_SF = 0xAA46;
    public static final int CALG_DH_GR3410_12_512_SF = 0xAA42;

    private CspAlgorithms() {
    }

    /** ALG_ID ключа по OID ключа. */
    public static int keyAlgId(OID keyOid) {
        if (AlgIdSpec.OID_19.equals(keyOid))
            return CALG_GR3410EL;
        if (AlgIdSpec.OID_98.equals(keyOid))
            return CALG_DH_EL_SF;
        if (AlgIdSpec.OID_PARAMS_SIG_2012_256.equals(keyOid))
            return CALG_GR3410_12_256;
        if (AlgIdSpec.OID_PARAMS_SIG_2012_512.equals(keyOid))
            return CALG_GR3410_12_512;
        if (AlgIdSpec.OID_PARAMS_EXC_2012_256.equals(keyOid))
            return CALG_DH_GR3410_12_256_SF;
        if (AlgIdSpec.OID_PARAMS_EXC_2012_512.equals(keyOid))
            return CALG_DH_GR3410_12_512_SF;
        // 0 means there is no such algorithm; GostKeyPairGenerator.checkParams rejects parameters
        // that map to it.
        return 0;
    }

    /** OID ключа по ALG_ID. */
    public static OID keyOid(int algId) {
        switch (algId) {
            case CALG_GR3410EL: return AlgIdSpec.OID_19;
            case CALG_DH_EL_SF: return AlgIdSpec.OID_98;
            case CALG_GR3410_12_256: return AlgIdSpec.OID_PARAMS_SIG_2012_256;
            case CALG_GR3410_12_512: return AlgIdSpec.OID_PARAMS_SIG_2012_512;
            case CALG_DH_GR3410_12_256_SF: return AlgIdSpec.OID_PARAMS_EXC_2012_256;
            case CALG_DH_GR3410_12_512_SF: return AlgIdSpec.OID_PARAMS_EXC_2012_512;
            // open passes this result to AlgIdSpec, so an unlisted key ID becomes a null key OID
            // there.
            default: return null;
        }
    }

    /** ALG_ID хэша по OID алгоритма (набора параметров) хэширования. */
    public static int hashAlgId(OID digestOid) {
        // A null OID is treated as the 2012 256-bit hash, which matches the default of GostDigest.
        if (digestOid == null)
            return CAPI.CALG_GR3411_2012_256;
        if (DigestParamsSpec.OID_HashGost2012_256.equals(digestOid))
            return CAPI.CALG_GR3411_2012_256;
        if (DigestParamsSpec.OID_HashGost2012_512.equals(digestOid))
            return CAPI.CALG_GR3411_2012_512;
        // SHA-1 and SHA-256 are matched by their dotted string, so any OID instance with that text
        // matches.
        if ("1.3.14.3.2.26".equals(digestOid.toString()))
            return CAPI.CALG_SHA1;
        if ("2.16.840.1.101.3.4.2.1".equals(digestOid.toString()))
            return CAPI.CALG_SHA_256;
        // Every other OID falls back to CALG_GR3411.
        return CAPI.CALG_GR3411;
    }
}
