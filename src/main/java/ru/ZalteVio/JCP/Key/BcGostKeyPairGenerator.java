/*
 * Generates GOST R 34.10 key pairs through the JCA KeyPairGeneratorSpi API. The subclass fixes the
 * key OID, and the default AlgIdSpec supplies the curve and hash parameters. The initialize
 * methods may change those parameters but only for the same key size, and they record the random
 * source. generateKeyPair maps the curve OID to a BouncyCastle curve name and delegates to the
 * BouncyCastle ECGOST3410 generator for the 19 and 98 key OIDs, and to ECGOST3410-2012 for all
 * others. It falls back to CPRandom when no random source was given.
 */
package ru.ZalteVio.JCP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.jcajce.spec.GOST3410ParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;

import ru.ZalteVio.JCP.Random.CPRandom;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCP.params.OID;

/**
 * Генератор ключевой пары ГОСТ Р 34.10-2001/2012. Параметры задаются AlgIdInterface
 * (OID ключа и наборы параметров); ключи вычисляет BouncyCastle.
 */
abstract class BcGostKeyPairGenerator extends KeyPairGeneratorSpi {

    /**
     * This holds the key OID and the curve (sign), digest and crypt parameter OIDs;
     * generateKeyPair reads the curve OID and the digest OID from it.
     */
    private AlgIdInterface params;
    /**
     * This stays null until an initialize call supplies a value, and a null value means CPRandom
     * is used.
     */
    private SecureRandom random;

    BcGostKeyPairGenerator(OID keyOid) {
        params = new AlgIdSpec(keyOid);
    }

    /** Длина ключа, бит. */
    private int keySize() {
        // The size comes from the current key OID, so it stays fixed for a given subclass even
        // after params is replaced.
        return AlgIdSpec.getKeySize(params.getOID());
    }

    public void initialize(int keysize, SecureRandom random) {
        // Only the exact key size is accepted, so this overload can only set the random source.
        if (keysize != keySize())
            throw new InvalidParameterException("Неподдерживаемая длина ключа: " + keysize);
        this.random = random;
    }

    public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
        throws InvalidAlgorithmParameterException {
        if (spec instanceof AlgIdInterface) {
            AlgIdInterface p = (AlgIdInterface) spec;
            // The new parameters must name a key OID of the same size as the current one.
            if (AlgIdSpec.getKeySize(p.getOID()) != keySize())
                throw new InvalidAlgorithmParameterException("Параметры не подходят для ключа " + keySize() + " бит");
            params = p;
        } else if (spec instanceof ECGenParameterSpec) {
            // A JCA curve name is translated to its GOST curve OID; a name BouncyCastle does not
            // know gives null and is rejected.
            ASN1ObjectIdentifier curve = ECGOST3410NamedCurves.getOID(((ECGenParameterSpec) spec).getName());
            if (curve == null)
                throw new InvalidAlgorithmParameterException("Неизвестная кривая: " + ((ECGenParameterSpec) spec).getName());
            // Only the curve changes; the key OID and the digest and crypt parameter sets are
            // carried over from the current params.
            params = new AlgIdSpec(params.getOID(), new OID(curve.getId()), params.getDigestParams().getOID(),
                params.getCryptParams().getOID());
        } else {
            throw new InvalidAlgorithmParameterException("Неподдерживаемые параметры: " + spec);
        }
        this.random = random;
    }

    public KeyPair generateKeyPair() {
        String curveOid = params.getSignParams().getOID().toString();
        ASN1ObjectIdentifier curve = new ASN1ObjectIdentifier(curveOid);
        // The curve OID must be one that BouncyCastle lists as a GOST named curve, or generation
        // stops with InvalidParameterException.
        String curveName = ECGOST3410NamedCurves.getName(curve);
        if (curveName == null)
            throw new InvalidParameterException("Неизвестные параметры кривой: " + curveOid);
        SecureRandom rnd = random != null ? random : CPRandom.getSecureRandom();
        try {
            KeyPairGenerator kpg;
            // OID_19 and OID_98 take the 2001 generator, which needs only the curve name; any
            // other key OID takes the 2012 generator, which also takes the digest OID.
            if (AlgIdSpec.OID_19.equals(params.getOID()) || AlgIdSpec.OID_98.equals(params.getOID())) {
                kpg = KeyPairGenerator.getInstance("ECGOST3410", BcHolder.PROVIDER);
                kpg.initialize(new ECNamedCurveGenParameterSpec(curveName), rnd);
            } else {
                kpg = KeyPairGenerator.getInstance("ECGOST3410-2012", BcHolder.PROVIDER);
                kpg.initialize(new GOST3410ParameterSpec(curve,
                    new ASN1ObjectIdentifier(params.getDigestParams().getOID().toString())), rnd);
            }
            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidAlgorithmParameterException e) {
            // Parameter problems are rethrown unchecked, because generateKeyPair cannot throw
            // checked exceptions.
            throw new InvalidParameterException(e.getMessage());
        }
    }
}
