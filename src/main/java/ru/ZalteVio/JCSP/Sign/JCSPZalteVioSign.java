/*
 * GOST signature over the CSP that keeps the parent's CryptoAPI byte order, with the digest chosen
 * by OID through GostDigest and the value length taken from the key's parameters.
 */
package ru.ZalteVio.JCSP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCSP.Digest.GostDigest;

/**
 * Подпись ГОСТ через CSP; значение подписи в порядке байтов CryptoAPI.
 */
public class JCSPZalteVioSign extends ZalteVioSign {

    public JCSPZalteVioSign() {
        this("ZalteVioSignature_2012_256", "1.2.643.7.1.1.2.2");
    }

    public JCSPZalteVioSign(String algName, String digestType) {
        super(algName, digestType);
    }

    protected AbstractGostDigest getDigestObject() {
        return GostDigest.forName(digestType);
    }

    protected int getSignatureLength() {
        // Same rule as the standard-order class: the private key goes first, no key gives 0, and a
        // key size of 512 gives 128 bytes.
        if (privateKey != null)
            return AlgIdSpec.getKeySize(privateKey.getParams().getOID()) / 4;
        if (publicKey != null)
            return AlgIdSpec.getKeySize(publicKey.getParams().getOID()) / 4;
        return 0;
    }
}
