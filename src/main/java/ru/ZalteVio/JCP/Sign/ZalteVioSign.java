/*
 * Passes size 256, first flag true and second false to BcGostSign, so it differs from GostElSign
 * only in the first flag; the digest is GostDigest.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest;

/**
 * Подпись ГОСТ Р 34.10-2001 в обратном порядке байтов (формат CryptoAPI).
 */
public class ZalteVioSign extends BcGostSign {

    public ZalteVioSign() {
        super(256, true, false);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest();
    }
}
