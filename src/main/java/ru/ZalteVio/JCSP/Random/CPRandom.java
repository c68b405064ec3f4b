/*
 * Fills caller arrays with random bytes read from a provider context that is created without a key
 * container and released after each request; isReady always reports true.
 */
package ru.ZalteVio.JCSP.Random;

import ru.ZalteVio.JCP.Random.RandomInterface;
import ru.ZalteVio.JCSP.MSCAPI.CSPProv2001;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;

public abstract class CPRandom extends BaseRandom
{
    /**
     * Длина seed.
     */
    public static final int RND_SEED_LEN = 44;

    private static final int DEFAULT_BUFFER_LEN = 11;

    public boolean isReady()
    {
        return true;
    }

    public void makeRandom(byte[] rnd, int start, int length)
    {
        byte[] buffer = new byte[length];
        CryptContext cpctx = new CSPProv2001();
        cpctx.createWithoutContainer();

        cpctx.getRandom(buffer);

        cpctx.releaseContext(5);

        System.arraycopy(buffer, 0, rnd, start, buffer.length);

        // Zeroes the temporary buffer after copying, so the random bytes remain only in the
        // caller's array.
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = 0;
    }

    public void setRandomSeed(RandomInterface rnd)
    {

    }

    public void setRandomSeed(byte[] seed)
    {

    }
}
