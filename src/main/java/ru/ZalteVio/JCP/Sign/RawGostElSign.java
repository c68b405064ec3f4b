/*
 * Same as GostElSign except that the third constructor flag is true; the digest stays GostDigest
 * and the size stays 256.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest;

/**
 * Подпись ГОСТ Р 34.10-2001 готового хэша.
 */
public class RawGostElSign extends BcGostSign {

    public RawGostElSign() {
        super(256, false, true);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest();
    }
}
