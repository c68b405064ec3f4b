/*
 * Wraps a JCSP public-key spec as a JCA PublicKey. Both constructors end the same way. First the
 * spec is set, either taken as given or decoded from X.509 bytes into a PublicKeySpec. Then
 * resolveAlgorithm and updateKeySize read its parameter OID, so they must run only after spec is
 * assigned. Encoding goes through getDecoded, which yields the stored SubjectPublicKeyInfo bytes
 * only when the spec is a PublicKeySpec. Equality and hashing defer entirely to the spec.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.KeyInterface;
import ru.ZalteVio.JCP.Key.PublicKeyInterface;
import ru.ZalteVio.JCP.Key.SpecKey;
import ru.ZalteVio.JCP.params.AlgIdSpec;

/**
 * Открытый ключ ГОСТ провайдера JCSP.
 */
public class GostPublicKey implements PublicKey, SpecKey {

    protected JCSPPublicKeyInterface spec;
    protected String keyAlgorithm;
    protected int keySize;

    public GostPublicKey(PublicKeyInterface spec) throws InvalidKeySpecException {
        // Only JCSP public-key specs are accepted, because the spec field is typed to that
        // interface. Any other PublicKeyInterface, including null, fails here.
        if (!(spec instanceof JCSPPublicKeyInterface))
            throw new InvalidKeySpecException(ru.ZalteVio.JCP.Key.InternalGostPrivateKey.resource.getString("NullParam"));
        this.spec = (JCSPPublicKeyInterface) spec;
        resolveAlgorithm(spec);
        updateKeySize();
    }

    /** Ключ из кодировки X.509. */
    public GostPublicKey(byte[] encoded, boolean flag) throws InvalidKeySpecException {
        // decode replaces spec, and the flag becomes the spec's trusted marker. A malformed
        // encoding or a key the CSP rejects surfaces as InvalidKeySpecException.
        decode(encoded, flag);
        resolveAlgorithm(spec);
        updateKeySize();
    }

    /**
     * Can also be called on an existing key. It replaces spec but leaves keyAlgorithm and keySize
     * as they were, so callers must rerun resolveAlgorithm and updateKeySize afterwards.
     */
    public void decode(byte[] encoded, boolean trusted) throws InvalidKeySpecException {
        try {
            spec = new PublicKeySpec(encoded, trusted);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeySpecException(e);
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    /**
     * Maps the spec's parameter OID to a JCA algorithm name by exact string match. Any OID that
     * matches none of the five listed constants falls through to GOST3410EL.
     */
    protected void resolveAlgorithm(PublicKeyInterface spec) {
        String oid = spec.getParams().getOID().toString();
        if (AlgIdSpec.OID_PARAMS_SIG_2012_256.equals(oid))
            keyAlgorithm = "GOST3410_2012_256";
        else if (AlgIdSpec.OID_PARAMS_SIG_2012_512.equals(oid))
            keyAlgorithm = "GOST3410_2012_512";
        else if (AlgIdSpec.OID_PARAMS_EXC_2012_256.equals(oid))
            keyAlgorithm = "GOST3410DH_2012_256";
        else if (AlgIdSpec.OID_PARAMS_EXC_2012_512.equals(oid))
            keyAlgorithm = "GOST3410DH_2012_512";
        else if (AlgIdSpec.OID_98.equals(oid))
            keyAlgorithm = "GOST3410DHEL";
        else
            keyAlgorithm = "GOST3410EL";
    }

    public void updateKeySize() {
        keySize = AlgIdSpec.getKeySize(spec.getParams().getOID());
    }

    public KeyInterface getSpec() {
        return spec;
    }

    public String getAlgorithm() {
        return keyAlgorithm;
    }

    public String getFormat() {
        return "X.509";
    }

    /** Декодированное представление ключа (кодировка X.509 для ключа ГОСТ). */
    public Object getDecoded() {
        // Returns a fresh copy of the X.509 bytes for a PublicKeySpec and null for any other spec
        // type; getEncoded passes that null on unchanged.
        return spec instanceof PublicKeySpec ? ((PublicKeySpec) spec).getX509Encoded() : null;
    }

    public byte[] getEncoded() {
        Object decoded = getDecoded();
        if (decoded instanceof byte[])
            return (byte[]) decoded;
        if (decoded == null)
            return null;
        // For a decoded object that is not a byte array, encodes it reflectively through a BER
        // buffer class loaded by name. Any failure, including the class being absent, yields null
        // rather than an exception.
        try {
            // ASN.1 object of the key: encoded with its own BER encoder
            Class<?> bufClass = Class.forName("com.solnero.asn1j.runtime.Asn1BerEncodeBuffer");
            Object buf = bufClass.getConstructor().newInstance();
            decoded.getClass().getMethod("encode", bufClass).invoke(decoded, buf);
            return (byte[]) bufClass.getMethod("getMsgCopy").invoke(buf);
        } catch (Exception e) {
            return null;
        }
    }

    public int getKeySize() {
        return keySize;
    }

    public boolean equals(Object o) {
        // Two keys are equal when their specs are; with PublicKeySpec that means identical X.509
        // encodings. hashCode follows the same spec, so the equals and hashCode contract holds.
        return o instanceof GostPublicKey && spec.equals(((GostPublicKey) o).spec);
    }

    public int hashCode() {
        return spec.hashCode();
    }

    public String toString() {
        return keyAlgorithm + " public key, " + spec;
    }
}
