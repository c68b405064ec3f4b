/*
 * Sets up BcGostSign with size 256 and both flags false, and supplies GostDigest as its hash
 * through createDigest.
 */
package ru.ZalteVio.JCP.Sign;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.Digest.GostDigest;

/**
 * Подпись ГОСТ Р 34.10-2001 с хэшем ГОСТ Р 34.11-94.
 */
public class GostElSign extends BcGostSign {

    public GostElSign() {
        super(256, false, false);
    }

    protected AbstractGostDigest createDigest() {
        return new GostDigest();
    }
}
