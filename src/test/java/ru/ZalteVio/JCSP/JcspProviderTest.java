/*
 * Exercises the JCSP provider, whose keys and operations go through the CAPI layer: key pairs and
 * signatures that JCP also verifies, key factory round trips, the CPRandom generator, HDIMAGE
 * containers made directly with CAPI calls, and the licence failure when a new container key is
 * generated. store() runs once before all tests and points CAPI at a new temporary directory, so
 * every container made here lands there; it has to run before any container call. The fixed DATA
 * message is shared by all tests and is only cloned, never changed in place.
 */
package ru.ZalteVio.JCSP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.ZalteVio.JCP.KeyStore.StoreInputStream;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;
import ru.ZalteVio.JCSP.params.NameAlgIdSpec;
import ru.ZalteVio.JCSP.params.PasswordParamsSpec;

/** JCSP provider jobs through the CSP stand-in. */
public class JcspProviderTest {

    /**
     * Both providers are passed explicitly to getInstance rather than looked up by name.
     */
    private static final JCSP PROVIDER = new JCSP();
    private static final ru.ZalteVio.JCP.JCP JCP_PROVIDER = new ru.ZalteVio.JCP.JCP();
    /**
     * Read-only shared message; a test that needs altered bytes works on a copy.
     */
    private static final byte[] DATA = "Платёжное поручение №7".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void store() throws Exception {
        // createTempDirectory gives a new, uniquely named directory on every run, so containers
        // from earlier runs are never seen.
        File dir = Files.createTempDirectory("hdimage").toFile();
        CAPI.setStorePath(dir.getPath());
    }

    /**
     * Signs DATA with a fresh JCSP Signature of the given algorithm and returns the raw signature
     * bytes.
     */
    private static byte[] sign(PrivateKey key, String alg) throws Exception {
        Signature s = Signature.getInstance(alg, PROVIDER);
        s.initSign(key);
        s.update(DATA);
        return s.sign();
    }

    @Test
    public void keyPairSignatureVerifiedByJcspAndJcp() throws Exception {
        // The EPH generator needs no container name or PIN, unlike the generator in the licence
        // test below.
        KeyPair pair = KeyPairGenerator.getInstance("GOST3410EPH_2012_256", PROVIDER).generateKeyPair();
        byte[] sig = sign(pair.getPrivate(), "GOST3411_2012_256withGOST3410_2012_256");
        // A 256-bit key gives a 64-byte signature.
        assertEquals(64, sig.length);

        Signature v = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", PROVIDER);
        v.initVerify(pair.getPublic());
        v.update(DATA);
        assertTrue(v.verify(sig));

        // the same signature checks out in the JCP provider (BouncyCastle mathematics)
        PublicKey jcpKey = KeyFactory.getInstance("GOST3410_2012_256", JCP_PROVIDER)
            .generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        // jcpKey is rebuilt from JCSP's X.509 encoding, so a successful check here also shows that
        // JCP parses that encoding.
        Signature j = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", JCP_PROVIDER);
        j.initVerify(jcpKey);
        j.update(DATA);
        assertTrue(j.verify(sig));

        // DATA is static and shared, so the change is made on a clone.
        byte[] tampered = DATA.clone();
        tampered[0] ^= 1;
        // The verifier is re-initialised before the altered bytes are fed in.
        v.initVerify(pair.getPublic());
        v.update(tampered);
        assertFalse(v.verify(sig));
    }

    @Test
    public void keyFactoryRebuildsPublicKeyAndRejectsGarbage() throws Exception {
        // The pair comes from the DHEPH generator, yet the rebuilt key reports GOST3410_2012_512,
        // which is the factory's algorithm name.
        KeyPair pair = KeyPairGenerator.getInstance("GOST3410DHEPH_2012_512", PROVIDER).generateKeyPair();
        KeyFactory kf = KeyFactory.getInstance("GOST3410_2012_512", PROVIDER);
        // Decoding and re-encoding must give back the same bytes as the original encoding.
        PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded()));
        assertArrayEquals(pair.getPublic().getEncoded(), pub.getEncoded());
        assertEquals("GOST3410_2012_512", pub.getAlgorithm());
        // The rebuilt key is also used to verify a real signature, so it is checked as usable and
        // not just as byte-equal.
        byte[] sig = sign(pair.getPrivate(), "ZalteVioSignature_2012_512");
        Signature v = Signature.getInstance("ZalteVioSignature_2012_512", PROVIDER);
        v.initVerify(pub);
        v.update(DATA);
        assertTrue(v.verify(sig));
        try {
            // The bytes form a DER SEQUENCE header of length 3 followed by three bytes that are
            // not a valid public key structure, so the factory must reject them with
            // InvalidKeySpecException.
            kf.generatePublic(new X509EncodedKeySpec(new byte[] {0x30, 0x03, 1, 2, 3}));
            fail();
        } catch (InvalidKeySpecException expected) {
        }
    }

    @Test
    public void secureRandomComesFromCsp() throws Exception {
        // Two consecutive 32-byte draws must differ and must not be all zero; for a working
        // generator either outcome has a chance of about one in 2^256.
        SecureRandom r = SecureRandom.getInstance("CPRandom", PROVIDER);
        byte[] a = new byte[32];
        byte[] b = new byte[32];
        r.nextBytes(a);
        r.nextBytes(b);
        assertFalse(java.util.Arrays.equals(a, b));
        assertFalse(java.util.Arrays.equals(a, new byte[32]));
    }

    @Test
    public void containerOpensWithItsPinOnly() throws Exception {
        // the container is made by the CSP itself (as its key tool does)
        long[] h = new long[1];
        // Each CAPI call returns 0 on success, and h is an out-parameter that receives the context
        // handle; the key is made inside the new container named client1.
        assertEquals(0, CAPI.cryptAcquireContext(h, "client1", 75, CAPI.CRYPT_NEWKEYSET));
        assertEquals(0, CAPI.cryptSetPin(h[0], "1234".toCharArray()));
        assertEquals(0, CAPI.cryptGenKey(h[0], 0x2E49, 0, "1.2.643.7.1.2.1.1.1", "1.2.643.7.1.1.2.2", new long[1]));
        // The context is released before the KeyStore opens the same container.
        CAPI.cryptReleaseContext(h[0], 0);

        KeyStore ks = KeyStore.getInstance("HDIMAGE", PROVIDER);
        // StoreInputStream selects the container by name; the password is null because the PIN is
        // checked only when the key is read.
        ks.load(new StoreInputStream("client1"), null);
        assertTrue(ks.isKeyEntry("client1"));
        PrivateKey key = (PrivateKey) ks.getKey("client1", "1234".toCharArray());
        // The container key comes back as a GOST3410_2012_256 private key and is used to sign,
        // giving the usual 64 bytes.
        assertEquals("GOST3410_2012_256", key.getAlgorithm());
        assertEquals(64, sign(key, "GOST3411_2012_256withGOST3410_2012_256").length);
        try {
            ks.getKey("client1", "0000".toCharArray());
            fail("wrong PIN");
        } catch (UnrecoverableKeyException expected) {
        }
        // Deleting the entry removes the alias from the store.
        ks.deleteEntry("client1");
        assertFalse(ks.containsAlias("client1"));
    }

    @Test
    public void newContainerKeyStopsAtLicenceCheck() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("GOST3410_2012_256", PROVIDER);
        // The two initialize calls supply the container name and the PIN; the name is the alias
        // checked in the key store afterwards.
        kpg.initialize(new NameAlgIdSpec("AlgIdSpec"));
        kpg.initialize(new PasswordParamsSpec("1234".toCharArray()));
        try {
            kpg.generateKeyPair();
            fail("no CSP licence is installed");
        } catch (ProviderException e) {
            // The licence exception may be wrapped one or more levels deep, so the loop walks to
            // the last cause before checking its type.
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            assertTrue(cause instanceof JCSPLicense.LicenseException);
        }
        KeyStore ks = KeyStore.getInstance("HDIMAGE", PROVIDER);
        // Loading with a null stream opens the store at the temporary path; the failed generation
        // must leave no container behind under the requested name.
        ks.load(null, null);
        assertFalse(ks.containsAlias("AlgIdSpec"));
    }

}
