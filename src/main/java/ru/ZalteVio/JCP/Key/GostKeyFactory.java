/*
 * Converts GOST keys between encoded specs and key objects without doing any key math itself. Each
 * generate call parses the ASN.1 encoding only far enough to read the algorithm OID. It then picks
 * BouncyCastle's 2001 or 2012 key factory by that OID and hands the unchanged spec on. The reverse
 * direction just wraps the key's own encoding. Key translation is a round trip through these two
 * paths, so every key it returns comes from the BouncyCastle factories.
 */
package ru.ZalteVio.JCP.Key;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Фабрика ключей ГОСТ Р 34.10-2001/2012: ключи из кодировок X.509 (открытый) и PKCS#8
 * (закрытый) и обратно. Вид ключа (2001 или 2012) определяется OID в кодировке.
 */
public class GostKeyFactory extends KeyFactorySpi {

    /**
     * This is the prefix of the 2001 algorithm OIDs. Any OID that does not start with it,
     * including unrecognised ones, is routed to the 2012 factory.
     */
    private static final String OID_2001 = "1.2.643.2.2.";

    private static KeyFactory factoryFor(String algOid) throws InvalidKeySpecException {
        try {
            // The choice is a plain string-prefix test. For example, 1.2.643.2.2.19 starts with
            // the prefix and selects ECGOST3410, while any OID outside that arc selects
            // ECGOST3410-2012.
            return KeyFactory.getInstance(algOid.startsWith(OID_2001) ? "ECGOST3410" : "ECGOST3410-2012",
                BcHolder.PROVIDER);
        } catch (NoSuchAlgorithmException e) {
            // A provider without the algorithm surfaces as InvalidKeySpecException, the only
            // checked exception the generate methods declare.
            throw new InvalidKeySpecException(e);
        }
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof X509EncodedKeySpec))
            throw new InvalidKeySpecException("Ожидается X509EncodedKeySpec");
        byte[] enc = ((X509EncodedKeySpec) keySpec).getEncoded();
        String oid;
        try {
            // BouncyCastle reports ASN.1 parse errors as runtime exceptions. They are rewrapped
            // here so that bad bytes become a spec failure.
            oid = SubjectPublicKeyInfo.getInstance(enc).getAlgorithm().getAlgorithm().getId();
        } catch (RuntimeException e) {
            throw new InvalidKeySpecException("Неверная кодировка открытого ключа", e);
        }
        // The original spec is passed on, not a re-encoding, so the chosen factory parses the same
        // bytes a second time.
        return factoryFor(oid).generatePublic(keySpec);
    }

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof PKCS8EncodedKeySpec))
            throw new InvalidKeySpecException("Ожидается PKCS8EncodedKeySpec");
        byte[] enc = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
        String oid;
        try {
            oid = PrivateKeyInfo.getInstance(enc).getPrivateKeyAlgorithm().getAlgorithm().getId();
        } catch (RuntimeException e) {
            throw new InvalidKeySpecException("Неверная кодировка закрытого ключа", e);
        }
        return factoryFor(oid).generatePrivate(keySpec);
    }

    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // isAssignableFrom also accepts callers asking for KeySpec or EncodedKeySpec. The key's
        // getEncoded result is wrapped without checking its format.
        if (keySpec.isAssignableFrom(X509EncodedKeySpec.class) && key instanceof PublicKey)
            return new X509EncodedKeySpec(key.getEncoded());
        if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class) && key instanceof PrivateKey)
            return new PKCS8EncodedKeySpec(key.getEncoded());
        throw new InvalidKeySpecException("Неподдерживаемый вид ключа: " + keySpec.getName());
    }

    /**
     * Rebuilds the key from its own encoding through this factory's generate methods. A key that
     * is neither public nor private falls through to the rejection below.
     */
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        try {
            if (key instanceof PublicKey)
                return engineGeneratePublic(new X509EncodedKeySpec(key.getEncoded()));
            if (key instanceof PrivateKey)
                return engineGeneratePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
        } catch (InvalidKeySpecException e) {
            // translateKey may only throw InvalidKeyException, so spec failures are converted
            // while keeping the cause.
            throw new InvalidKeyException(e.getMessage(), e);
        }
        throw new InvalidKeyException("Неподдерживаемый ключ");
    }
}
