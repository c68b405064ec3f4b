/*
 * Checks the JCP provider end to end: digests against fixed vectors, GOST R 34.10-2012 signing and
 * verification for 256- and 512-bit keys, how digest-and-sign, raw-hash and byte-reversed
 * signatures relate, and round trips through the in-memory key store and the certificate store.
 * Every lookup passes the one JCP_PROVIDER instance explicitly, so nothing depends on the provider
 * being registered with Security. The signature tests share signAndVerify, which generates a pair,
 * signs, verifies and then checks that an altered message is rejected.
 */
package ru.ZalteVio.JCP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.junit.Test;

import ru.ZalteVio.JCP.tools.Array;

/** JCP provider jobs: GOST digests, 2012 signatures, key stores. */
public class JcpProviderTest {

    /**
     * A single provider object serves every getInstance call in this class, so algorithms resolve
     * from JCP even though it is never added to the global provider list.
     */
    private static final Provider JCP_PROVIDER = new JCP();

    /**
     * Digests the whole array in one call and renders it as hex; the expected strings are
     * uppercase, so the comparisons rely on toHexString producing that case.
     */
    private static String hex(String alg, byte[] data) throws Exception {
        return Array.toHexString(MessageDigest.getInstance(alg, JCP_PROVIDER).digest(data));
    }

    @Test
    public void digestsMatchPublishedVectors() throws Exception {
        // GOST R 34.11-2012 example M1 (RFC 6986 section 10.1)
        byte[] m1 = "012345678901234567890123456789012345678901234567890123456789012"
            .getBytes(StandardCharsets.US_ASCII);
        // The message is 63 ASCII bytes, so it fits within a single 512-bit input block of the
        // 2012 hash.
        assertEquals("9D151EEFD8590B89DAA6BA6CB74AF9275DD051026BB149A452FD84E5E57B5500",
            hex("GOST3411_2012_256", m1));
        // The 512-bit variant gives 64 bytes, which is 128 hex characters, split here over two
        // literals.
        assertEquals("1B54D01A4AF5B9D5CC3D86D68D285462B19ABC2475222F35C085122BE4BA1FFA"
                + "00AD30F8767B3A82384C6574F024C311E2A481332B08EF7F41797891C1646F48",
            hex("GOST3411_2012_512", m1));
        // GOST R 34.11-94, CryptoPro parameter set (RFC 4357 / GOST R 34.11-94 test "abc")
        assertEquals("B285056DBF18D7392D7677369524DD14747459ED8143997E163B2986F92FD42C",
            hex("1.2.643.2.2.9", "abc".getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Generates a fresh pair for keyAlg and signs a fixed message; sigLen is the expected
     * signature size, twice the key size in bytes (64 for 256-bit keys, 128 for 512-bit keys),
     * since the signature holds two values of the key's length.
     */
    private static void signAndVerify(String keyAlg, String sigAlg, int sigLen) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyAlg, JCP_PROVIDER);
        KeyPair pair = kpg.generateKeyPair();
        // Cyrillic letters and the numero sign take more than one byte each in UTF-8, so the byte
        // length is larger than the character count.
        byte[] msg = "Платёжное поручение №1".getBytes(StandardCharsets.UTF_8);
        Signature s = Signature.getInstance(sigAlg, JCP_PROVIDER);
        s.initSign(pair.getPrivate());
        s.update(msg);
        byte[] sig = s.sign();
        assertEquals(sigLen, sig.length);
        // A separate Signature object is used for verification, so no state left over from signing
        // can affect the result.
        Signature v = Signature.getInstance(sigAlg, JCP_PROVIDER);
        v.initVerify(pair.getPublic());
        v.update(msg);
        assertTrue(v.verify(sig));
        // Flips one bit of the message; the signature itself is unchanged.
        msg[0] ^= 1;
        // Re-initialising with the same public key starts a new verification before the altered
        // bytes are fed in.
        v.initVerify(pair.getPublic());
        v.update(msg);
        assertFalse("tampered message must fail", v.verify(sig));
    }

    @Test
    public void gost2012KeyPairSignVerify() throws Exception {
        // The 512-bit case names its signature algorithm by dotted OID, which also shows that the
        // provider resolves that alias.
        signAndVerify("GOST3410_2012_256", "GOST3411_2012_256withGOST3410_2012_256", 64);
        signAndVerify("GOST3410_2012_512", "1.2.643.7.1.1.3.3", 128);
    }

    @Test
    public void rawSignatureOfHashMatchesDigestSignature() throws Exception {
        // Checks that a signature over a message verifies as a raw NONEwith signature over that
        // message's 32-byte digest, and as the ZalteVio form with its bytes reversed.
        KeyPair pair = KeyPairGenerator.getInstance("GOST3410_2012_256", JCP_PROVIDER).generateKeyPair();
        byte[] msg = "данные".getBytes(StandardCharsets.UTF_8);
        Signature s = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", JCP_PROVIDER);
        s.initSign(pair.getPrivate());
        s.update(msg);
        byte[] sig = s.sign();
        // The raw variant does no hashing of its own, so it must be given the digest rather than
        // the message.
        Signature raw = Signature.getInstance("NONEwithGOST3410_2012_256", JCP_PROVIDER);
        raw.initVerify(pair.getPublic());
        raw.update(MessageDigest.getInstance("GOST3411_2012_256", JCP_PROVIDER).digest(msg));
        assertTrue(raw.verify(sig));
        // ZalteVio form is the same value in reversed byte order
        Signature zv = Signature.getInstance("ZalteVioSignature_2012_256", JCP_PROVIDER);
        zv.initVerify(pair.getPublic());
        zv.update(msg);
        byte[] reversed = sig.clone();
        org.bouncycastle.util.Arrays.reverseInPlace(reversed);
        assertTrue(zv.verify(reversed));
        // a 512-bit key does not fit a 256-bit signature
        KeyPair big = KeyPairGenerator.getInstance("GOST3410_2012_512", JCP_PROVIDER).generateKeyPair();
        // s is still a 256-bit signature object; initSign with a 512-bit private key must throw
        // InvalidKeyException before any data is processed.
        try {
            s.initSign(big.getPrivate());
            fail();
        } catch (java.security.InvalidKeyException expected) {
        }
        // raw switches from verification to signing here and is fed the message itself, which is
        // 12 bytes (six Cyrillic letters at two bytes each) instead of a 32-byte digest, so sign()
        // must throw SignatureException.
        try {
            raw.initSign(pair.getPrivate());
            raw.update(msg);
            raw.sign();
            fail("raw signature of data that is not a hash");
        } catch (SignatureException expected) {
        }
    }

    @Test
    public void memoryAndTrustStoresKeepKeyAndCertificate() throws Exception {
        // The key pair and the certificate are unrelated; the stores are only checked for keeping
        // what they are given.
        KeyPair pair = KeyPairGenerator.getInstance("GOST3410_2012_256", JCP_PROVIDER).generateKeyPair();
        Certificate cert = CertificateFactory.getInstance("X.509")
            .generateCertificate(getClass().getResourceAsStream("/crypto/test-cert.pem"));
        // load(null, null) starts an empty store, which must happen before any entry can be set.
        KeyStore mem = KeyStore.getInstance("MemoryStore3", JCP_PROVIDER);
        mem.load(null, null);
        char[] pin = "12345678".toCharArray();
        mem.setKeyEntry("key", pair.getPrivate(), pin, new Certificate[] {cert});
        // A second KeyStore instance sees the entry written through the first, so MemoryStore3
        // keeps its content outside the individual KeyStore object.
        KeyStore again = KeyStore.getInstance("MemoryStore3", JCP_PROVIDER);
        again.load(null, null);
        assertEquals(pair.getPrivate(), again.getKey("key", pin));
        assertEquals(cert, again.getCertificate("key"));
        try {
            // The entry is protected by the PIN given to setKeyEntry; any other PIN must raise
            // UnrecoverableKeyException rather than return a key.
            again.getKey("key", "0000".toCharArray());
            fail("wrong PIN");
        } catch (UnrecoverableKeyException expected) {
        }

        // The certificate store is filled in memory and then serialised with store(), protected by
        // the password.
        KeyStore trust = KeyStore.getInstance("CertStore", JCP_PROVIDER);
        trust.load(null, null);
        trust.setCertificateEntry("root", cert);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        trust.store(out, "pass".toCharArray());
        KeyStore loaded = KeyStore.getInstance("CertStore", JCP_PROVIDER);
        // Loading the serialised bytes with the same password must give back an equal certificate
        // under the same alias.
        loaded.load(new ByteArrayInputStream(out.toByteArray()), "pass".toCharArray());
        assertEquals(cert, loaded.getCertificate("root"));
        try {
            // Reloading the same bytes with a different password must fail with an IOException,
            // which is how KeyStore.load reports a password that does not match.
            loaded.load(new ByteArrayInputStream(out.toByteArray()), "wrong".toCharArray());
            fail("wrong store password");
        } catch (java.io.IOException expected) {
        }
    }
}
