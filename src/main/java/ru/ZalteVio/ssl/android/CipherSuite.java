/*
 * Represents one TLS cipher suite, found by its two wire code bytes or by name, and builds the
 * per-handshake objects it needs. Ephemeral key generators are initialized from the server
 * certificate's key parameters, while key exchanges, bulk ciphers and secret derivation are left
 * to subclasses. Name lookup tries the legacy registry first and falls back to the regular one,
 * each gated by the usable flags that initFlags sets. CertificateVerify signatures are made and
 * checked by binding a clone of the handshake digest to a Signature, with the signature bytes
 * passed through Array.invByteOrder on both sides. Suites sort by descending priority.
 */
package ru.ZalteVio.ssl.android;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;

import javax.crypto.SecretKey;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.SubjectPublicKeyInfo;
import ru.ZalteVio.JCP.Digest.DigestForSign;
import ru.ZalteVio.JCP.Key.MasterSecretInterface;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.ParamsInterface;
import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.ssl.android.suite.CipherSuiteBase;
import ru.ZalteVio.ssl.android.util.TLSSettings;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

/**
 * This class holds together all the information about one particular SSL/TLS
 * CipherSuite. It does not contain the actual cipher implementation classes,
 * these are generated on demand.
 *
 */
public abstract class CipherSuite extends CipherSuiteBase implements Comparable {

    /**
     * Resolves code 0x0000 through fromCodes, so an unregistered code still yields an
     * UnknownCipherSuite instead of null.
     */
    public final static CipherSuite NULL_SUITE = CipherSuite.fromCodes(0, 0);
    /**
     * Same lookup path as fromCodes for code 0x00FF.
     */
    public final static CipherSuite INVALID_SUITE = getSuite(0, 0xFF);

    public static CipherSuite getGvoSuite()
    {
        // Throws IllegalArgumentException when neither registry holds a usable suite of this name.
        return CipherSuite.fromName("SSL3_CK_GVO");
    }

    /**
     * Lookup the cipher suite described by two bytes transmitted in a
     * ClientHello or ServerHello message.
     */
    static CipherSuite fromCodes(int b1, int b2) {
        // Masking keeps only the low 8 bits, so a sign-extended byte such as -64 becomes 192
        // instead of corrupting the combined key.
        b1 &= 0xff;
        b2 &= 0xff;
        // For example, b1 = 0x00 and b2 = 0xFF give the lookup key 255.
        int i = (b1 << 8) | b2;
        CipherSuite cs = (CipherSuite) suitesById.get(i);
        // Unknown codes produce a new UnknownCipherSuite named in unpadded lowercase hex, so 0x00,
        // 0xFF gives "Unknown 0x0:0xff".
        if (cs == null) {
            String hex1 = Integer.toString(b1, 16);
            String hex2 = Integer.toString(b2, 16);
            cs = new UnknownCipherSuite("Unknown 0x" + hex1 + ":0x" + hex2, i);
        }
        return cs;
    }

    /**
     * Lookup the CipherSuite with the given name and return it. Throws an
     * IllegalArgumentException if it cannot be found.
     */
    static CipherSuite fromName(String s) {
        if (s == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        // A legacy entry wins only if it reports isUsable(true); otherwise the regular entry must
        // report isUsable(false), or the name is rejected.
        CipherSuite suite = (CipherSuite) legacySuitesByName.get(s);
        if ((suite == null) || (suite.isUsable(true) == false)) {
            suite = (CipherSuite) suitesByName.get(s);
            if ((suite == null) || (suite.isUsable(false) == false)) {
                throw new IllegalArgumentException("Unsupported cipher suite: " + s);
            }
        }
        return suite;
    }

    /**
     * Sets a clone of the specified digest as the signature parameter. The
     * signature algorithm name must contain the digest algorithm name.
     */
    private void setSignatureDigest(Signature signature, MessageDigest md)
            throws InvalidAlgorithmParameterException {

        // Clone the digest.
        MessageDigest md0;
        try {
            // The Signature gets its own copy of the digest, so the caller's digest object is not
            // the one handed to the signature.
            md0 = (MessageDigest) md.clone();
        } catch (CloneNotSupportedException cnse) {
            // The implementation does not support cloning.
            ProviderException pe = new ProviderException();
            pe.initCause(cnse);
            throw pe;
        }

        String signAlg = signature.getAlgorithm();
        String mdAlg = md.getAlgorithm();
        SSLLogger.subTraceFormat("Update signature: {0} [{1}]", signAlg, mdAlg);
        // This is a substring test: the digest's algorithm name must appear inside the signature's
        // algorithm name, or nothing is set.
        if (!signAlg.contains(mdAlg)) {
            throw new InvalidAlgorithmParameterException(
                    "Digest object " + mdAlg + " can not be set to " +
                            "signature object " + signAlg);
        }
        signature.setParameter(new DigestForSign(md0));
    }

    /**
     * Construct a collection of the registered CipherSuites, taken from the
     * legacy registry if legacy is true.
     */
    static Collection getSuites(boolean legacy) {
        // Returns a new list, so callers can change it without touching the registry; the suite
        // objects themselves are shared.
        Collection s = new ArrayList();
        s.addAll((legacy ? legacySuitesByName : suitesByName).values());
        return s;
    }


    /**
     * Lookup the cipher suite by its two code bytes, same as fromCodes().
     */
    static CipherSuite getSuite(int b1, int b2) {
        return CipherSuite.fromCodes(b1, b2);
    }

    /**
     * Returns true if the legacy ciphersuites are allowed.
     */
    protected static boolean isLegacyAllowed() {
        return legacyAllowed;
    }

    /**
     * Algorithm and provider both come from the server certificate; lookup failures become an
     * unchecked ProviderException and bad key parameters become an IOException.
     */
    public KeyPairGenerator createEphemeralKeyGenerator(Certificate serverCert) throws IOException {
        String keyAlgorithm = getKeyAlgorithm(serverCert);
        String keyProvider = getKeyProvider(serverCert);
        SSLLogger.subSubTraceFormat("Ephemeral key generator: {0}, {1}", keyAlgorithm, keyProvider);
        KeyPairGenerator generator;
        try {
            generator = KeyPairGenerator.getInstance(keyAlgorithm, keyProvider);
        } catch (NoSuchAlgorithmException e) {
            ProviderException pe = new ProviderException(keyProvider + " not available");
            pe.initCause(e);
            throw pe;
        } catch (NoSuchProviderException e) {
            ProviderException pe = new ProviderException(keyProvider + " not available");
            pe.initCause(e);
            throw pe;
        }
        try {
            // Get the parameters of the server's key. Use these to generate a
            // new KeyPair using the specified algorithm.
            final AlgIdInterface params = getKeyParams(serverCert);
            // Using the server key's parameters makes the ephemeral key pair share the parameter
            // set of the certificate key.
            generator.initialize(params);
        } catch (InvalidAlgorithmParameterException e) {
            IOException gost = new IOException("Invalid key parameters");
            gost.initCause(e);
            throw gost;
        }
        return generator;
    }

    public abstract SecretKey computeKeyExchangeSecret(
            final byte[] seed, final byte[] recipientRandom, final byte[] signerRandom,
            final PrivateKey deviceKey, final PublicKey peerKey, final boolean preMaster)
            throws IOException, InvalidKeyException;

    public abstract KeyExchange createKeyExchange(KeyExchangeParams params,SecretKey macSecret) throws NoSuchAlgorithmException, NoSuchProviderException;

    public abstract BulkCipher createCipher(CipherParameters params, SecretKey key, byte[] iv, boolean enc) throws NoSuchAlgorithmException;

    public boolean verifyCertificateVerify(final MessageDigest md, final PublicKey publicKey, final byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, InvalidAlgorithmParameterException, SignatureException, NoSuchProviderException {
        // The same Array.invByteOrder call is applied to the output of createCertificateVerify, so
        // both sides treat the signature bytes alike.
        Array.invByteOrder(signature);
        {
            byte[] encodedKey = publicKey.getEncoded();
            // Make sure the encoded public key is a valid SubjectPublicKeyInfo.
            Asn1BerDecodeBuffer decByffer = new Asn1BerDecodeBuffer(encodedKey);
            Asn1Type asnKeyInfo = new SubjectPublicKeyInfo();
            try {
                // An encoding that does not parse as SubjectPublicKeyInfo, whether through an
                // ASN.1 or an I/O error, is reported as InvalidKeySpecException before any
                // Signature is created.
                asnKeyInfo.decode(decByffer);
            } catch (Asn1Exception e) {
                InvalidKeySpecException ikse = new InvalidKeySpecException();
                ikse.initCause(e);
                throw ikse;
            } catch (IOException e) {
                InvalidKeySpecException ikse = new InvalidKeySpecException();
                ikse.initCause(e);
                throw ikse;
            }
            decByffer.reset();

            String aAlg = getKeyAlgorithm(publicKey);
            String pName = cpSSLConfig.getDefaultDigestSignatureSSLProvider();
            SSLLogger.subTraceFormat("Proceed certificate verify: {0}, ({1})", aAlg, pName);
            // The algorithm comes from the key, while the provider comes from the SSL
            // configuration rather than from the key.
            Signature sign = Signature.getInstance(aAlg, pName);
            sign.initVerify(publicKey);
            // The digest is bound after initVerify, and no update call follows, so verify checks
            // against the bound digest copy.
            setSignatureDigest(sign, md);
            return sign.verify(signature);
        }
    }

    /**
     * Compare OID of the public key parameters of the certificate with the
     * OID for the specified string.
     */
    public boolean hasPublicKeyOid(Certificate signCert, String oidString) {
        ParamsInterface ap;
        boolean allOK = false;
        try
        {
            // Any IOException while reading parameters leaves allOK false, so an unreadable
            // certificate counts as a mismatch.
            ap = getKeyParams(signCert);
            String expectedOid = getOidString(oidString);
            SSLLogger.subSubTraceFormat("Public key OID: {0} [{1}]", expectedOid, oidString);
            // OIDs are compared by their string forms.
            allOK = ap.getOID().toString().equals(expectedOid);
        }
        catch (IOException e)
        {
        }

        return allOK;
    }

    /**
     * Determines if fixed DH may be used with the client certificate.
     * parameters: the certificate.
     * parameters: the certificate of client.
     * returns:    true if fixed DH is allowed and the signature, digest and
     *             cipher parameter OIDs of both certificates are equal.
     */

    public boolean isFixedDhCompatible(Certificate signCert, X509Certificate cclientCert) {
        // The global setting is checked first; when it is off, neither certificate is examined.
        if (!TLSSettings.getTlsClientFixedDhAllowed()) {
            SSLLogger.trace("Setting tls_client_fixed_DH not allowed.");
            return false;
        }

        AlgIdInterface apSignCert, apClientCert;
        try {
            apSignCert = getKeyParams(signCert);
            apClientCert = getKeyParams(cclientCert);
            // All three parameter OIDs (signature, digest, cipher) must match pairwise, and an
            // IOException from either certificate gives false.
            return (
                    apClientCert.getSignParams().getOID().equals(apSignCert.getSignParams().getOID()) &&
                            apClientCert.getDigestParams().getOID().equals(apSignCert.getDigestParams().getOID()) &&
                            apClientCert.getCryptParams().getOID().equals(apSignCert.getCryptParams().getOID())
            );
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isUsable(boolean legacy) {
        // Picks the flag for the registry being asked about: legacyUsable for the legacy one,
        // usable otherwise.
        return legacy ? legacyUsable : usable;
    }

    public byte[] createCertificateVerify(final MessageDigest md, PrivateKey privateKey, SecureRandom random) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, SignatureException, NoSuchProviderException {
        final String keyAlgorithm = getKeyAlgorithm(privateKey);
        String pName = cpSSLConfig.getDefaultDigestSignatureSSLProvider();
        SSLLogger.subTraceFormat("Create certificate verify: {0}, {1}", keyAlgorithm, pName);
        Signature sig = Signature.getInstance(keyAlgorithm, pName);
        // The digest is bound after initSign, matching the order used in verifyCertificateVerify.
        sig.initSign(privateKey, random);
        setSignatureDigest(sig, md);
        byte[] verify = sig.sign();
        // Applied after signing so that the returned bytes match what verifyCertificateVerify
        // expects before it verifies.
        Array.invByteOrder(verify);
        return verify;
    }

    /**
     * Computes the Finished verify data for the given sender (1 or 2) from
     * the handshake hash.
     */
    public byte[] computeFinished(byte[] handshakeHash, int sender, MasterSecretInterface master) throws InvalidKeyException {
        final byte[] label;
        // Sender 1 selects the client label and sender 2 the server label; any other value throws
        // a RuntimeException.
        if (sender == 1) {
            label = clientFinishedLabel;
        } else if (sender == 2) {
            label = serverFinishedLabel;
        } else {
            throw new RuntimeException("Invalid sender: " + sender);
        }
        return master.computeFinished(label, handshakeHash);
    }

    public abstract byte[] deriveMasterKey(byte[] result, byte[] publicKeyK, PrivateKey privKey1, PublicKey pubKey2, PublicKey pubKey1) throws IOException, InvalidKeyException;

    public boolean isStrong() {
        return strong;
    }

    @Override
    public int compareTo(Object o) {
        // Subtracts this priority from the other's, so higher priority sorts first: with this at
        // 10 and the other at 20 the result is 10, placing this suite after the other.
        return ((CipherSuite) o).priority - priority;
    }

    protected void initFlags() {
        // These three names are always usable; SSL3_CK_GVO depends on isLegacyAllowed, and any
        // other name aborts with a RuntimeException.
        if (name.equals("TLS_CIPHER_2012") || name.equals("TLS_CIPHER_2001") || name.equals("SSL3_CK_GVO_KB2")) {
            usable = true;
        } else if (name.equals("SSL3_CK_GVO")) {
            usable = isLegacyAllowed();
        } else {
            throw new RuntimeException("Invalid suite name");
        }
        // Reached only by accepted names, each of which is then usable through the legacy
        // registry.
        legacyUsable = true;
    }

    @Override
    public String toString() {
        return name;
    }
}
