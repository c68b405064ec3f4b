/*
 * Moves a GOST 28147 pre-master key between client and server inside a BER-encoded
 * TLSGostKeyTransportBlob. The wrap side generates a key, derives a wrapping key by GOST key
 * agreement between its private key and the server public key, with an 8-byte ukm as IV, and
 * encodes the wrapped key with the parameter set, an optional ephemeral public key and the ukm.
 * The unwrap side decodes the blob, can check the ukm against the hash of both randoms, picks the
 * peer key, repeats the agreement and unwraps. It also leaves a per-thread flag that
 * getClientKeyUsed must read on the same thread.
 */
package ru.ZalteVio.ssl.android.gost;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.SSLProtocolException;

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_EncryptedKey;
import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_ParamSet;
import ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax.GostR3410_KeyTransport;
import ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax.GostR3410_TransportParameters;
import ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS.TLSGostKeyTransportBlob;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.SubjectPublicKeyInfo;
import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.DigestParamsSpec;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCP.params.ParamsInterface;
import ru.ZalteVio.ssl.android.CipherSuite;
import ru.ZalteVio.ssl.android.util.cpSSLConfig;

public final class GostTlsKeyTransport {

    /**
     * Message for ProviderException when a digest or key factory cannot be obtained from the
     * digest and signature provider.
     */
    private static String provErr = "Digest/Signature provider not installed";
    /**
     * Message for ProviderException when a cipher, key agreement or key generator cannot be
     * obtained.
     */
    private static String provEnc = "Encryption/Decryption provider not installed";
    private static String paramErr = "Invalid encryption parameters";

    /**
     * Kept per thread, so each connection's handshake thread reads its own value. It is only valid
     * when read on the same thread straight after unwrapPreMasterSecret.
     */
    private static final ThreadLocal<Boolean> clientKeyUsedPerThread = new ThreadLocal<Boolean>() {
        // Starting at false means a thread that has not set the flag reads false.
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Returns the pre-master key. If newLibs is true, the ukm check is skipped. If withEphemeral
     * is false, the server public key is always the agreement peer and the per-thread flag is left
     * unchanged. Structural errors become IOException, missing providers become ProviderException
     * and key errors become InvalidKeyException.
     */
    public static SecretKey unwrapPreMasterSecret(CipherSuite suite, byte []encryptedKeyBlob, byte []clientRandom, byte []serverRandom,
                                                  PrivateKey clientPrivate, PublicKey serverPublic, boolean withEphemeral,
                                                  boolean newLibs)
            throws IOException, InvalidKeyException {

        byte[] clientPublicEncoded = null;
        SecretKey preMasterSecret;

        // Malformed BER in the blob surfaces as IOException with the ASN.1 error as its cause.
        Asn1BerDecodeBuffer buf = new Asn1BerDecodeBuffer(encryptedKeyBlob);
        TLSGostKeyTransportBlob keyTransportBlob = new TLSGostKeyTransportBlob();

        try {
            keyTransportBlob.decode(buf);
        } catch (Asn1Exception e) {
            IOException x = new IOException("Invalid ASN format");
            x.initCause(e);
            throw x;
        }

        buf.reset();

        GostR3410_KeyTransport keyTransport = keyTransportBlob.keyBlob;
        GostR3410_TransportParameters transportParameters = keyTransport.transportParameters;

        Asn1BerEncodeBuffer asnBuf = new Asn1BerEncodeBuffer();
        try {
            // The encrypted key is re-encoded on its own because cipher.unwrap below expects its
            // BER bytes, not the decoded structure.
            keyTransport.sessionEncryptedKey.encode(asnBuf);
        } catch (Asn1Exception e) {
            IOException x = new IOException("Error in getting wrapped pre-master key");
            x.initCause(e);
            throw x;
        }

        byte[] wrappedKey = asnBuf.getMsgCopy();
        // The reset clears the encode buffer so the ephemeral key encoding below does not include
        // these bytes.
        asnBuf.reset();

        // The ephemeral key is optional in the blob. Without it, clientPublicEncoded stays null
        // and only the server key can serve as peer.
        if (transportParameters.ephemeralPublicKey != null) {
            try {
                transportParameters.ephemeralPublicKey.encode(asnBuf);
            } catch (Asn1Exception e) {
                IOException x = new IOException("Error in getting client ephemeral public key");
                x.initCause(e);
                throw x;
            }
            clientPublicEncoded = asnBuf.getMsgCopy();
            asnBuf.reset();
        }

        // The parameter set OID carried in the blob chooses the crypt parameters used to init the
        // unwrap cipher.
        OID oid = new OID(transportParameters.encryptionParamSet.value);
        AlgIdSpec algIdSpec = new AlgIdSpec(null, null, null, oid);
        ParamsInterface params = algIdSpec.getCryptParams();

        byte[] ukm = transportParameters.ukm.value;

        // The ukm must be exactly the first 8 digest bytes. An 8-byte ukm equal to those bytes
        // passes. A 16-byte ukm fails the length test even if its first 8 bytes match.
        if (!newLibs) {
            // ukm must equal the first 8 bytes of hash(clientRandom || serverRandom)
            String digest;
            MessageDigest digestMd;
            byte[] digReq;
            digest = suite.getDigestName();
            try {
                digestMd = MessageDigest.getInstance(digest, cpSSLConfig.getDefaultDigestSignatureSSLProvider());
            } catch (NoSuchAlgorithmException e) {
                ProviderException x = new ProviderException(provErr);
                x.initCause(e);
                throw x;
            } catch (NoSuchProviderException e) {
                ProviderException x = new ProviderException(provErr);
                x.initCause(e);
                throw x;
            }

            // Suites without their own digest parameters reset the digest to the HashVerbaO
            // parameter set. This needs the provider's digest to be an AbstractGostDigest, or the
            // cast throws.
            if (!suite.usesOwnDigestParams()) {
                AbstractGostDigest gostDigest = (AbstractGostDigest) digestMd;
                gostDigest.reset(DigestParamsSpec.OID_HashVerbaO);
            }
            digestMd.update(clientRandom);
            digestMd.update(serverRandom);
            byte[] digAll = digestMd.digest();
            digReq = new byte[8];
            System.arraycopy(digAll, 0, digReq, 0, digReq.length);

            // Checking the length first keeps the loop from indexing past a shorter ukm.
            if (digReq.length != ukm.length) {
                throw new SSLProtocolException("SSL: invalid ukm");
            }
            for (int i = 0; i < digReq.length; i++) {
                if (digReq[i] != ukm[i]) {
                    throw new SSLProtocolException("SSL: invalid ukm");
                }
            }
        }

        // The ukm serves as the IV for the key agreement, so both sides must use the same 8 bytes.
        IvParameterSpec algParams = new IvParameterSpec(ukm);
        PublicKey clientPublic = null;

        // With both keys present, the client key is the peer and the flag is true. With only the
        // client key, that key is the peer but the flag is false. With only the server key, the
        // server key is the peer and the flag is false. With neither, an SSLProtocolException is
        // thrown.
        if (withEphemeral) {
            if (clientPublicEncoded != null) {
                X509EncodedKeySpec x509Key = new X509EncodedKeySpec(clientPublicEncoded);

                KeyFactory keyFact;
                try {
                    keyFact = KeyFactory.getInstance("GOST3410EL", cpSSLConfig.getDefaultDigestSignatureSSLProvider());
                } catch (NoSuchAlgorithmException e) {
                    ProviderException x = new ProviderException(provErr);
                    x.initCause(e);
                    throw x;
                } catch (NoSuchProviderException e) {
                    ProviderException x = new ProviderException(provErr);
                    x.initCause(e);
                    throw x;
                }

                try {
                    clientPublic = keyFact.generatePublic(x509Key);
                } catch (InvalidKeySpecException e) {
                    // A key that the GOST3410EL key factory rejects is reported as
                    // InvalidKeyException.
                    InvalidKeyException x = new InvalidKeyException("Client ephemeral key is not GOST DH public key");
                    x.initCause(e);
                    throw x;
                }
            }

            if ((serverPublic == null) && (clientPublic == null)) {
                throw new SSLProtocolException("SSL: no public key");
            }
            if (clientPublic != null) {
                if (serverPublic != null) {
                    clientKeyUsedPerThread.set(Boolean.TRUE);
                } else {
                    clientKeyUsedPerThread.set(Boolean.FALSE);
                }
            } else {
                clientKeyUsedPerThread.set(Boolean.FALSE);
                clientPublic = serverPublic;
            }
        } else {
            clientPublic = serverPublic;
        }

        KeyAgreement agreement;
        try {
            // The suite picks the agreement algorithm name from the local private key.
            agreement = KeyAgreement.getInstance(suite.getKeyAgreementName(clientPrivate), cpSSLConfig.getDefaultEncryptionSSLProvider());
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchProviderException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        try {
            // Parameters the agreement rejects, which here come from the ukm, are reported as
            // IOException.
            agreement.init(clientPrivate, algParams);
        } catch (InvalidAlgorithmParameterException e) {
            IOException x = new IOException("Something wrong in client or server RND");
            x.initCause(e);
            throw x;
        }

        try {
            // This is the single and last phase, and any failure in it, checked or unchecked,
            // becomes IOException.
            agreement.doPhase(clientPublic, true);
        } catch (Exception e) {
            IOException x = new IOException("Something wrong in agreement");
            x.initCause(e);
            throw x;
        }

        SecretKey wrappingKey;
        try {
            // The shared secret becomes a GOST28147 key that is used only to unwrap the pre-master
            // key.
            wrappingKey = agreement.generateSecret("GOST28147");
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("GOST28147", cpSSLConfig.getDefaultEncryptionSSLProvider());
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchPaddingException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchProviderException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        try {
            // Using the blob's crypt parameters here lets the unwrap match the parameter set the
            // wrap side wrote.
            cipher.init(Cipher.UNWRAP_MODE, wrappingKey, params);
        } catch (InvalidAlgorithmParameterException e) {
            IOException x = new IOException("Something wrong with crypt parameters");
            x.initCause(e);
            throw x;
        }

        try {
            // The key algorithm name handed to unwrap depends on cpSSLConfig.isJCP(): it is
            // ALG_TLS_MASTER_KEY when that returns false and null when it returns true.
            preMasterSecret = (SecretKey) cipher.unwrap(wrappedKey, !cpSSLConfig.isJCP() ? "ALG_TLS_MASTER_KEY" : null, Cipher.SECRET_KEY);
        } catch (NoSuchAlgorithmException e) {
            InvalidKeyException x = new InvalidKeyException("Error in unwrapping pre-master key");
            x.initCause(e);
            throw x;
        }

        return preMasterSecret;
    }

    public static boolean getClientKeyUsed() {

        // Returns the value last stored on the calling thread, so it must run on the thread that
        // just called unwrapPreMasterSecret.
        return clientKeyUsedPerThread.get().booleanValue();
    }

    /**
     * Returns the BER bytes of a TLSGostKeyTransportBlob in the form unwrapPreMasterSecret
     * decodes. clientPublic may be null, but serverPublic is dereferenced and must not be null.
     */
    public static byte[] wrapPreMasterSecret(CipherSuite suite, byte []clientRandom, byte []serverRandom, PrivateKey clientPrivate, PublicKey clientPublic,
                                             PublicKey serverPublic, boolean isServer, String providerName)
            throws IOException, InvalidKeyException {
        byte[] digResp = new byte[8];

        // If isServer is true, the ukm is 8 bytes from CPRandom, taken from the suite's random
        // provider. Otherwise it is the first 8 bytes of the hash of clientRandom then
        // serverRandom, the value the unwrap check recomputes.
        if (isServer) {
            SecureRandom rnd;

            try {
                rnd = SecureRandom.getInstance("CPRandom", suite.getRandomProvider());
            } catch (NoSuchAlgorithmException e) {
                IOException x = new IOException();
                x.initCause(e);
                throw x;
            } catch (NoSuchProviderException e) {
                IOException x = new IOException();
                x.initCause(e);
                throw x;
            }
            rnd.nextBytes(digResp);
        } else {
            MessageDigest digest;
            String digestID;
            digestID = suite.getDigestName();
            try {
                digest = MessageDigest.getInstance(digestID, cpSSLConfig.getDefaultDigestSignatureSSLProvider());
            } catch (NoSuchAlgorithmException e) {
                ProviderException x = new ProviderException(provErr);
                x.initCause(e);
                throw x;
            } catch (NoSuchProviderException e) {
                ProviderException x = new ProviderException(provErr);
                x.initCause(e);
                throw x;
            }

            // The digest is reset the same way as on unwrap, so both sides hash with the same
            // parameters.
            if (!suite.usesOwnDigestParams()) {
                AbstractGostDigest gostDigest = (AbstractGostDigest) digest;
                gostDigest.reset(DigestParamsSpec.OID_HashVerbaO);
            }
            digest.update(clientRandom);
            digest.update(serverRandom);
            byte[] digAll = digest.digest();
            System.arraycopy(digAll, 0, digResp, 0, digResp.length);
        }

        IvParameterSpec algParams = new IvParameterSpec(digResp);

        KeyGenerator preMasterKeyGen;

        try {
            // The generator comes from the caller's named provider, while the agreement and cipher
            // come from the default encryption provider.
            preMasterKeyGen = KeyGenerator.getInstance("GOST28147", providerName);
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchProviderException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        try {
            // The key generator parameters are supplied by the suite, and a rejected parameter set
            // becomes ProviderException.
            preMasterKeyGen.init(suite.getKeyGenParams());
        } catch (InvalidAlgorithmParameterException e) {
            ProviderException x = new ProviderException(paramErr);
            x.initCause(e);
            throw x;
        }

        SecretKey preMasterKey = preMasterKeyGen.generateKey();

        KeyAgreement agreement;
        try {
            // Here the agreement algorithm name is chosen from the server public key.
            agreement = KeyAgreement.getInstance(suite.getKeyAgreementName(serverPublic), cpSSLConfig.getDefaultEncryptionSSLProvider());
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchProviderException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        try {
            // The agreement takes the local private key with the ukm as IV and the server key as
            // peer. The unwrap side runs the mirrored pairing to derive the same wrapping key.
            agreement.init(clientPrivate, algParams);
        } catch (InvalidAlgorithmParameterException e) {
            IOException x = new IOException("Something wrong in client or server RND");
            x.initCause(e);
            throw x;
        }

        try {
            agreement.doPhase(serverPublic, true);
        } catch (Exception e) {
            IOException x = new IOException("Something wrong in agreement");
            x.initCause(e);
            throw x;
        }

        SecretKey wrappingKey;
        try {
            wrappingKey = agreement.generateSecret("GOST28147");
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("GOST28147", cpSSLConfig.getDefaultEncryptionSSLProvider());
        } catch (NoSuchAlgorithmException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchPaddingException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        } catch (NoSuchProviderException e) {
            ProviderException x = new ProviderException(provEnc);
            x.initCause(e);
            throw x;
        }

        // The wrap cipher is initialised without explicit crypt parameters.
        cipher.init(Cipher.WRAP_MODE, wrappingKey);

        byte[] wrappedKey;
        try {
            // The wrapped key comes back BER-encoded, so it is decoded into an EncryptedKey
            // structure to be embedded in the blob.
            wrappedKey = cipher.wrap(preMasterKey);
        } catch (IllegalBlockSizeException e) {
            InvalidKeyException x = new InvalidKeyException("Error in wrapping pre-master key");
            x.initCause(e);
            throw x;
        }

        TLSGostKeyTransportBlob keyTransportBlob = new TLSGostKeyTransportBlob();
        keyTransportBlob.keyBlob = new GostR3410_KeyTransport();

        Asn1BerDecodeBuffer buf = new Asn1BerDecodeBuffer(wrappedKey);
        keyTransportBlob.keyBlob.sessionEncryptedKey = new Gost28147_89_EncryptedKey();
        try {
            keyTransportBlob.keyBlob.sessionEncryptedKey.decode(buf);
        } catch (Asn1Exception e) {
            IOException x = new IOException("Error in writing wrapped pre-master key");
            x.initCause(e);
            throw x;
        }

        buf.reset();

        keyTransportBlob.keyBlob.transportParameters = new GostR3410_TransportParameters();

        // The parameter set written to the blob is taken from the server key's algorithm
        // identifier, and the unwrap side rebuilds its crypt parameters from it.
        byte[] ser = serverPublic.getEncoded();
        buf = new Asn1BerDecodeBuffer(ser);
        SubjectPublicKeyInfo serverPublicInfo = new SubjectPublicKeyInfo();
        try {
            serverPublicInfo.decode(buf);
        } catch (Asn1Exception e) {
            InvalidKeyException x = new InvalidKeyException("Server key is not GOST DH public key");
            x.initCause(e);
            throw x;
        }
        buf.reset();

        AlgIdInterface algIdSpec = new AlgIdSpec(serverPublicInfo.algorithm);
        keyTransportBlob.keyBlob.transportParameters.encryptionParamSet = new Gost28147_89_ParamSet(algIdSpec.getCryptParams().getOID().value);

        // If clientPublic is null, ephemeralPublicKey is left absent, and on unwrap only the
        // server key can then be the peer.
        if (clientPublic != null) {
            keyTransportBlob.keyBlob.transportParameters.ephemeralPublicKey = new SubjectPublicKeyInfo();
            buf = new Asn1BerDecodeBuffer(clientPublic.getEncoded());
            try {
                keyTransportBlob.keyBlob.transportParameters.ephemeralPublicKey.decode(buf);
            } catch (Asn1Exception e) {
                InvalidKeyException x = new InvalidKeyException("Client ephemeral key is not GOST DH public key");
                x.initCause(e);
                throw x;
            }
            buf.reset();
        }

        // The ukm goes into the blob so the receiver can use it as the agreement IV and can check
        // it.
        keyTransportBlob.keyBlob.transportParameters.ukm = new Asn1OctetString(digResp);

        Asn1BerEncodeBuffer asnBuf = new Asn1BerEncodeBuffer();
        try {
            keyTransportBlob.encode(asnBuf);
        } catch (Asn1Exception e) {
            IOException x = new IOException("Error in creating ASN");
            x.initCause(e);
            throw x;
        }

        return asnBuf.getMsgCopy();
    }
}
