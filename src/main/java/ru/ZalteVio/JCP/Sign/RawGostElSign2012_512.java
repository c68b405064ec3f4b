/*
 * Differs from GostElSign2012_512 only in the third constructor flag, which is true here. Size
 * 512, GostDigest2012_512 and the Gost2012 marker are unchanged.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest2012_512;

/**
 * Подпись ГОСТ Р 34.10-2012 (512) готового хэша.
 */
public class RawGostElSign2012_512 extends BcGostSign implements BcGostSign.Gost2012 {

    public RawGostElSign2012_512() {
        super(512, false, true);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest2012_512();
    }
}
