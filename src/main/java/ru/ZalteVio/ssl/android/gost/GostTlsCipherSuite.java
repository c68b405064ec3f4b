/*
 * Defines a GOST TLS cipher suite with fixed settings and binds its handshake and record steps to
 * the GOST helpers in this package. Key exchange in both directions goes through
 * GostTlsKeyTransport: the client side wraps a fresh pre-master key, and the server side unwraps
 * it and then records whether the client's ephemeral key was used. Records are protected by a
 * chained GostMacGenerator and by a GostBulkCipher in GOST 28147 counter mode.
 */
package ru.ZalteVio.ssl.android.gost;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import ru.ZalteVio.JCP.params.CryptParamsSpec;
import ru.ZalteVio.ssl.android.BulkCipher;
import ru.ZalteVio.ssl.android.TlsConstants;
import ru.ZalteVio.ssl.android.KeyExchange;
import ru.ZalteVio.ssl.android.KeyExchangeParams;
import ru.ZalteVio.ssl.android.CipherParameters;
import ru.ZalteVio.ssl.android.CipherSuite;

public final class GostTlsCipherSuite extends CipherSuite implements Comparable {

    /**
     * Only the name and the two identifier bytes vary between instances. Every other field is
     * fixed, and init() runs last, once they are all set.
     */
    public GostTlsCipherSuite(String name, int id_hi, int id_lo) {
        this.name = name;
        this.id_hi = id_hi;
        this.id_lo = id_lo;
        ukmLabel = TlsConstants.label;
        strong = true;
        bulk = 32822;
        mac = 32817;
        digest = "GOST3411_2012_256";
        keyalg = 3;
        // GOST 28147-89 crypt parameters come from the TC26 Z parameter set.
        params = CryptParamsSpec.getInstance(CryptParamsSpec.OID_Gost28147_89_Rosstandart_TC26_Z_ParamSet);
        init();
    }

    @Override
    public SecretKey computeKeyExchangeSecret(byte[] encryptedMaster, byte[] clientRandom, byte[] serverRandom,
                                              PrivateKey privateKey, PublicKey publicKey,
                                              boolean withEphemeral) throws IOException, InvalidKeyException {

        // Passing newLibs as false keeps the check that the ukm matches the hash of both randoms.
        SecretKey unwrapKey = GostTlsKeyTransport.unwrapPreMasterSecret(this, encryptedMaster, clientRandom, serverRandom,
                privateKey, publicKey, withEphemeral, false);

        // The flag is kept per thread in GostTlsKeyTransport, so it must be read right after the
        // unwrap, on the same thread.
        clientKeyUsed = GostTlsKeyTransport.getClientKeyUsed();

        return unwrapKey;
    }

    @Override
    public KeyExchange createKeyExchange(KeyExchangeParams masterKey, SecretKey masterSecret)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        // Passing chained as true makes each record MAC depend on all earlier records of this MAC
        // generator.
        return new GostMacGenerator(masterKey, masterSecret, true);
    }

    @Override
    public BulkCipher createCipher(CipherParameters params, SecretKey key, byte[] iv, boolean encrypt)
            throws NoSuchAlgorithmException {

        // The cipher uses counter mode and applies no padding to record data.
        return new GostBulkCipher(params, "GOST28147/CNT/NoPadding", key, iv, encrypt);
    }

    @Override
    public byte[] deriveMasterKey(byte[] clientRandom, byte[] serverRandom, PrivateKey clientPrivate, PublicKey clientPublic,
                                  PublicKey serverPublic) throws IOException, InvalidKeyException {

        // Passing isServer as false derives the ukm from the hash of both randoms, which matches
        // the check done on unwrap. The key generator uses the provider named for the server key.
        return GostTlsKeyTransport.wrapPreMasterSecret(this, clientRandom, serverRandom, clientPrivate, clientPublic,
                serverPublic, false, getProviderName(serverPublic));
    }
}
