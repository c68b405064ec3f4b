/*
 * RSA public key built either from a spec or from a BER-encoded SubjectPublicKeyInfo. decode
 * parses that structure, turning ASN.1 and I/O errors into InvalidKeySpecException, and stores the
 * bit string with RSA parameters as a PublicKeySpec. getDecoded rebuilds a SubjectPublicKeyInfo
 * from the spec's encoding and its parameters' algorithm identifier.
 */
package ru.ZalteVio.JCSP.Key;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1BitString;
import com.solnero.asn1j.runtime.Asn1Exception;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.SubjectPublicKeyInfo;
import ru.ZalteVio.JCP.Key.PublicKeyInterface;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpecRSA;

public class RSAPublicKey extends GostPublicKey {

    public RSAPublicKey(PublicKeyInterface spec)
        throws InvalidKeySpecException {

        super(spec);
        updateKeySize();
    }

    public RSAPublicKey(byte[] encodedAsn, boolean removeTrailingZero)
        throws InvalidKeySpecException {

        super(encodedAsn, removeTrailingZero);
        updateKeySize();
    }

    public void updateKeySize() {
        // Applies only when the algorithm name is RSA; otherwise keySize keeps whatever value it
        // already had.
        if (keyAlgorithm.equals("RSA"))
            keySize = ((PublicKeySpec)spec).getKeyLength();
    }

    public void decode(byte[] encodedAsn, boolean removeTrailingZero)
        throws InvalidKeySpecException {

        Asn1BerDecodeBuffer asnbuf = new Asn1BerDecodeBuffer(encodedAsn);
        SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo();

        try {
            pki.decode(asnbuf);
        } catch (Asn1Exception _ex) {
            InvalidKeySpecException ex =
                new InvalidKeySpecException();
            // initCause keeps the original failure reachable, since the InvalidKeySpecException is
            // created without a message.
            ex.initCause(_ex);
            throw ex;
        } catch (IOException _ex) {
            InvalidKeySpecException ex =
                new InvalidKeySpecException();
            ex.initCause(_ex);
            throw ex;
        }
        asnbuf.reset();

        // RSA parameters come from the decoded algorithm identifier, and the bit string's raw
        // bytes become the key material handed to PublicKeySpec.
        AlgIdSpecRSA algId = new AlgIdSpecRSA(pki.algorithm);
        byte[] publicKey = pki.subjectPublicKey.value;
        try {
            spec = new PublicKeySpec(publicKey, algId, removeTrailingZero, true);
        } catch (InvalidAlgorithmParameterException _ex) {
            InvalidKeySpecException ex =
                new InvalidKeySpecException();
            ex.initCause(_ex);
            throw ex;
        }
    }

    public Object getDecoded() {
        Asn1BitString bitStr;
        AlgorithmIdentifier algID;

        // Build SubjectPublicKeyInfo from the encoded key and its parameters
        Asn1BerEncodeBuffer pki_buf = new Asn1BerEncodeBuffer();
        byte[] modulus = spec.encode();

        bitStr = new Asn1BitString();
        // numbits is the byte count times eight, so the bit string has no unused bits; a 270-byte
        // encoding gives 2160 bits.
        bitStr.numbits = (modulus.length<<3);
        bitStr.value = modulus;

        pki_buf.reset();
        // The algorithm identifier is taken from the spec's own parameters, so the output matches
        // the parameters the key was decoded or built with.
        algID =(AlgorithmIdentifier)((AlgIdInterface)spec.getParams()).getDecoded();

        return new SubjectPublicKeyInfo(algID, bitStr);
    }

    protected void resolveAlgorithm(PublicKeyInterface spec) {
        keyAlgorithm = "RSA";
    }
}
