/*
 * Passes size 256, first flag true and second false to BcGostSign with GostDigest2012_256. It
 * differs from GostElSign2012_256 only in that first flag.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest2012_256;

/**
 * Подпись ГОСТ Р 34.10-2012 (256), обратный порядок байтов.
 */
public class ZalteVioSign2012_256 extends BcGostSign implements BcGostSign.Gost2012 {

    public ZalteVioSign2012_256() {
        super(256, true, false);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest2012_256();
    }
}
