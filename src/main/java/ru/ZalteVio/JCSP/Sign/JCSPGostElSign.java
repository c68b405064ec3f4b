/*
 * GOST R 34.10 signature over the CSP that reverses the byte order of the whole signature value.
 * engineSign reverses what the parent produces, and engineVerify reverses the input before the
 * parent checks it, so callers see the standard's byte order while the parent works in the
 * CryptoAPI order. The digest comes from GostDigest for the configured digest OID.
 */
package ru.ZalteVio.JCSP.Sign;

import java.security.SignatureException;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.params.AlgIdSpec;
import ru.ZalteVio.JCSP.Digest.GostDigest;

/**
 * Подпись ГОСТ Р 34.10 через CSP; значение подписи s||r, как в стандарте (порядок байтов,
 * обратный CryptoAPI).
 */
public class JCSPGostElSign extends ZalteVioSign {

    public JCSPGostElSign() {
        this("GOST3411_2012_256withGOST3410_2012_256", "1.2.643.7.1.1.2.2");
    }

    public JCSPGostElSign(String algName, String digestType) {
        super(algName, digestType);
    }

    protected AbstractGostDigest getDigestObject() {
        return GostDigest.forName(digestType);
    }

    protected int getSignatureLength() {
        // The private key takes priority; with neither key set the length is 0. A key size of 256
        // gives 256 / 4 = 64 bytes.
        if (privateKey != null)
            return AlgIdSpec.getKeySize(privateKey.getParams().getOID()) / 4;
        if (publicKey != null)
            return AlgIdSpec.getKeySize(publicKey.getParams().getOID()) / 4;
        return 0;
    }

    private static byte[] reversed(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        // Reverses only the slice b[off, off+len); for example, bytes 01 02 03 become 03 02 01.
        for (int i = 0; i < len; i++)
            r[i] = b[off + len - 1 - i];
        return r;
    }

    protected byte[] engineSign() throws SignatureException {
        byte[] s = super.engineSign();
        return reversed(s, 0, s.length);
    }

    protected boolean engineVerify(byte[] b, int off, int len) throws SignatureException {
        // The reversed copy starts at 0, so the parent receives offset 0 and the same length.
        return super.engineVerify(reversed(b, off, len), 0, len);
    }
}
