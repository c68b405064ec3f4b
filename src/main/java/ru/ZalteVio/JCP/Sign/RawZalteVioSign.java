/*
 * Passes size 256 with both flags true to BcGostSign, so it differs from GostElSign in both flags
 * while keeping GostDigest.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest;

/**
 * Подпись ГОСТ Р 34.10-2001 готового хэша, обратный порядок байтов.
 */
public class RawZalteVioSign extends BcGostSign {

    public RawZalteVioSign() {
        super(256, true, true);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest();
    }
}
