package ru.ZalteVio.JCSP.Key;

import java.security.InvalidKeyException;
import java.security.KeyManagementException;

import ru.ZalteVio.JCP.params.CryptParamsInterface;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;

public abstract class SecretKeySpec extends AbstractJCSPSecretKey {

    /**
     * Closed initialization
     * @throws KeyManagementException
     */
    SecretKeySpec(CryptParamsInterface params, boolean useLegacy)
        throws KeyManagementException {

        super(useLegacy);
        this.setParams(params);
    }

    /**
     * Closed initialization
     */
    SecretKeySpec(CryptKey key) {
        super(key);
    }

    /**
     * Create the new instance of class specified through params
     * @param params key params, derivation algorithm and so on
     * @return freshly cooked key
     */
    public static SecretKeySpec getInstance(CryptParamsInterface params,
        boolean useLegacy) throws KeyManagementException {

        // Both factories return a JCSPSecretKeySpec, one from params and one from an existing key
        // handle.
        return new JCSPSecretKeySpec(params, useLegacy);
    }

    /**
     * Create instance when the key handle was created earlier
     */
    public static SecretKeySpec getInstance(CryptKey key) {
        return new JCSPSecretKeySpec(key);
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the key when it is collected without an explicit clear; super.finalize still runs
        // if clear throws.
        try {
            clear();
        } finally {
            super.finalize();
        }
    }

    @Override
    public CapiHash makeNewHMAC(int msgPtr, OID alg) throws InvalidKeyException {
        // HMAC and hash objects are built by the underlying key handle; msgPtr and the OID are
        // passed through as given.
        return getKeyHandle().createHmac(msgPtr, alg);
    }

    @Override
    public CapiHash makeNewHash(byte[] pi) throws InvalidKeyException {
        return getKeyHandle().createHash(pi);
    }
}
