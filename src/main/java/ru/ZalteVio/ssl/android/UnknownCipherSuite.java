/*
 * Stands for a cipher suite known only by its name and two-byte number. It sets no usable flags,
 * and every key-exchange, master-key and cipher factory method throws, so any attempt to run a
 * handshake with it ends in a checked exception.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * Набор шифров, который JTLS не поддерживает (только имя и номер).
 */
final class UnknownCipherSuite extends CipherSuite {

    UnknownCipherSuite(String name, int id) {
        this.name = name;
        // Splits the number into its two bytes, shifting before masking: 0xFF85 gives id_hi 0xFF
        // and id_lo 0x85, and bits above the low 16 are dropped.
        this.id_hi = id >> 8 & 0xFF;
        this.id_lo = id & 0xFF;
    }

    protected void initFlags() {
        // Both the normal and the legacy flag are false, so the suite is unusable in either mode.
        usable = false;
        legacyUsable = false;
    }

    private static InvalidKeyException unsupported() {
        return new InvalidKeyException("Unsupported cipher suite");
    }

    public SecretKey computeKeyExchangeSecret(byte[] seed, byte[] recipientRandom, byte[] signerRandom,
                                              PrivateKey deviceKey, PublicKey peerKey, boolean preMaster)
        throws IOException, InvalidKeyException {
        throw unsupported();
    }

    public byte[] deriveMasterKey(byte[] result, byte[] publicKeyK, PrivateKey privKey1, PublicKey pubKey2,
                                  PublicKey pubKey1) throws IOException, InvalidKeyException {
        throw unsupported();
    }

    public KeyExchange createKeyExchange(KeyExchangeParams params, SecretKey macSecret) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("Unsupported cipher suite " + name);
    }

    public BulkCipher createCipher(CipherParameters params, SecretKey key, byte[] iv, boolean enc)
        throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("Unsupported cipher suite " + name);
    }
}
