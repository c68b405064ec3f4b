/*
 * Parses a public key from X.509 SubjectPublicKeyInfo, or builds one from a raw RSA key, keeping
 * the encoding, key value, parameters and bit length. RSA keys are handled entirely through the
 * JCA RSA KeyFactory and signature engine. GOST keys are imported by withKey into a temporary CSP
 * context each time they are checked or used, so the CSP validates them at construction and again
 * on every verification. Nothing native outlives a call, because withKey destroys the imported key
 * and releases the context in finally.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.AlgIdSpecRSA;
import ru.ZalteVio.JCP.params.OID;
import ru.ZalteVio.JCSP.MSCAPI.CSPProv2001;
import ru.ZalteVio.JCSP.MSCAPI.CapiHash;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;
import ru.ZalteVio.JCSP.MSCAPI.CryptKey;
import ru.ZalteVio.JCSP.MSCAPI.MSException;
import ru.ZalteVio.JCSP.Sign.GostSignature;

/**
 * Открытый ключ ГОСТ (или RSA) в кодировке X.509. Ключ ГОСТ импортируется в CSP, который
 * проверяет, что точка лежит на кривой.
 */
public class PublicKeySpec implements JCSPPublicKeyInterface {

    private final byte[] x509;
    private final boolean trusted;
    private final AlgIdInterface params;
    private final boolean rsa;
    private final int keyLength;
    private byte[] value;

    /** Ключ из кодировки X.509 SubjectPublicKeyInfo. */
    public PublicKeySpec(byte[] encoded, boolean trusted)
        throws InvalidKeySpecException, InvalidAlgorithmParameterException, InvalidKeyException {
        // The encoding is parsed with Bouncy Castle before any field is set. A parse failure
        // becomes InvalidKeySpecException.
        SubjectPublicKeyInfo info;
        try {
            info = SubjectPublicKeyInfo.getInstance(encoded);
        } catch (RuntimeException e) {
            throw new InvalidKeySpecException("Неверная кодировка открытого ключа", e);
        }
        // x509 must be assigned before rsaKey is called below, since that method decodes it.
        // Storing a copy keeps later changes to the caller's array out of this key.
        this.x509 = encoded.clone();
        this.trusted = trusted;
        String alg = info.getAlgorithm().getAlgorithm().getId();
        if (AlgIdSpecRSA.OID_RSA.equals(alg)) {
            rsa = true;
            params = new AlgIdSpecRSA(alg);
            value = info.getPublicKeyData().getBytes();
            try {
                // For RSA the length is the modulus bit length, e.g. 2048 for a 2048-bit modulus.
                // Any failure to decode becomes InvalidKeySpecException.
                keyLength = ((java.security.interfaces.RSAPublicKey) rsaKey()).getModulus().bitLength();
            } catch (java.security.GeneralSecurityException e) {
                throw new InvalidKeySpecException(e);
            }
            return;
        }
        rsa = false;
        OID keyOid = new OID(alg);
        // A zero ALG_ID from CspAlgorithms means the key OID has no CSP equivalent, so the key is
        // rejected before its parameters are parsed.
        if (CspAlgorithms.keyAlgId(keyOid) == 0)
            throw new InvalidAlgorithmParameterException("Алгоритм ключа не поддерживается: " + alg);
        ASN1Sequence p;
        try {
            // Algorithm parameters must be a sequence whose first element is the curve OID and
            // whose optional second element is the digest OID. The key bits must hold an OCTET
            // STRING, whose contents become value.
            p = ASN1Sequence.getInstance(info.getAlgorithm().getParameters());
            value = org.bouncycastle.asn1.ASN1OctetString.getInstance(info.parsePublicKey()).getOctets();
        } catch (Exception e) {
            throw new InvalidKeySpecException("Неверные параметры открытого ключа", e);
        }
        OID curve = new OID(ASN1ObjectIdentifier.getInstance(p.getObjectAt(0)).getId());
        // A one-element parameter sequence leaves digest null.
        OID digest = p.size() > 1 ? new OID(ASN1ObjectIdentifier.getInstance(p.getObjectAt(1)).getId()) : null;
        params = new AlgIdSpec(keyOid, curve, digest, null);
        // Four bits per value byte: a 64-byte point gives 256 and a 128-byte point gives 512.
        keyLength = value.length * 4;
        // the CSP checks the point
        withKey(new KeyAction<Void>() {
            public Void run(CryptKey key) {
                return null;
            }
        });
    }

    /** Ключ RSA из значения RSAPublicKey (DER). */
    public PublicKeySpec(byte[] publicKey, AlgIdSpecRSA algId, boolean removeTrailingZero, boolean trusted)
        throws InvalidAlgorithmParameterException {
        try {
            // Wraps the given RSAPublicKey DER in a SubjectPublicKeyInfo whose algorithm is
            // OID_RSA with NULL parameters. That encoding is then decoded through the JCA to get
            // the modulus length, and any failure becomes InvalidAlgorithmParameterException.
            this.x509 = new SubjectPublicKeyInfo(new AlgorithmIdentifier(
                new ASN1ObjectIdentifier(AlgIdSpecRSA.OID_RSA), DERNull.INSTANCE), publicKey).getEncoded();
            this.value = publicKey.clone();
            this.keyLength = ((java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(x509))).getModulus().bitLength();
        } catch (Exception e) {
            throw new InvalidAlgorithmParameterException(e);
        }
        this.trusted = trusted;
        this.params = algId;
        this.rsa = true;
    }

    private interface KeyAction<T> {
        T run(CryptKey key) throws MSException, SignatureException;
    }

    /**
     * Each call opens a fresh CSP context without a container, imports the X.509 bytes and hands
     * the key to action. CSP errors, signature errors and rejected arguments all come out as
     * InvalidKeyException. On every path the finally block destroys the key, when the import
     * succeeded, and releases the context.
     */
    private <T> T withKey(KeyAction<T> action) throws InvalidKeyException {
        CryptContext ctx = new CSPProv2001();
        CryptKey key = null;
        try {
            ctx.createWithoutContainer();
            key = ctx.importPublicKey(x509);
            return action.run(key);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("Открытый ключ не принят CSP: " + e.getMessage(), e);
        } catch (MSException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        } catch (SignatureException e) {
            throw new InvalidKeyException(e.getMessage(), e);
        } finally {
            if (key != null)
                key.destroy();
            ctx.releaseContext(0);
        }
    }

    private PublicKey rsaKey() throws java.security.GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509));
    }

    public boolean isRSA() {
        return rsa;
    }

    public boolean isTrusted() {
        return trusted;
    }

    /** Ключ корректен (точка на кривой, RSA-модуль непуст). */
    public boolean checkPublic() {
        // True when the computed length is positive; an empty GOST key value gives 0.
        return keyLength > 0;
    }

    /** Длина ключа, бит. */
    public int getKeyLength() {
        return keyLength;
    }

    public AlgIdInterface getParams() {
        return params;
    }

    public byte[] encode() {
        // Returns a copy, so callers cannot alter the stored value.
        return value.clone();
    }

    /** Кодировка X.509 SubjectPublicKeyInfo. */
    public byte[] getX509Encoded() {
        return x509.clone();
    }

    public boolean verifySignature(final GostSignature signature, final byte[] digest, final OID digestOid)
        throws SignatureException, InvalidKeyException {
        final byte[] sig = signature.encode();
        // RSA path: the digest is wrapped in a DER DigestInfo with its OID and NULL parameters.
        // NONEwithRSA then verifies the signature over those bytes with PKCS#1 v1.5 padding, so
        // digestOid must match the digest that was signed.
        if (rsa) {
            try {
                Signature s = Signature.getInstance("NONEwithRSA");
                s.initVerify(rsaKey());
                s.update(new org.bouncycastle.asn1.x509.DigestInfo(new AlgorithmIdentifier(
                    new ASN1ObjectIdentifier(digestOid.toString()), DERNull.INSTANCE), digest).getEncoded());
                return s.verify(sig);
            } catch (java.security.GeneralSecurityException e) {
                throw new SignatureException(e);
            } catch (java.io.IOException e) {
                throw new SignatureException(e);
            }
        }
        return withKey(new KeyAction<Boolean>() {
            public Boolean run(CryptKey key) throws MSException {
                // GOST path: a CSP hash object of the matching algorithm is given the precomputed
                // digest as its value and verifies sig against the imported key. The hash is
                // destroyed even when verification throws.
                CapiHash hash = key.getContext().createHash(CspAlgorithms.hashAlgId(digestOid));
                try {
                    hash.setHashValue(digest);
                    return hash.verifySignature(sig, sig.length, key, null, 0);
                } finally {
                    hash.destroy();
                }
            }
        });
    }

    public void clear() {
        // Only the key value is zeroed. x509 stays intact, so equals, hashCode and later CSP
        // imports still work after clear.
        if (value != null)
            java.util.Arrays.fill(value, (byte) 0);
    }

    public boolean equals(Object o) {
        // Equality is by the complete X.509 encoding, so the same point under different parameters
        // counts as a different key.
        return o instanceof PublicKeySpec && java.util.Arrays.equals(x509, ((PublicKeySpec) o).x509);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(x509);
    }

    public String toString() {
        return (rsa ? "RSA " : "GOST ") + keyLength + " " + params;
    }

}
