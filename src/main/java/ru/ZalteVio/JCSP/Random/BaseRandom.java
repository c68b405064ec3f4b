/*
 * Base class for JCSP random generators: SecureRandomSpi requests and the RandomInterface helpers
 * all end in the abstract makeRandom, and seeding goes to setRandomSeed.
 */
package ru.ZalteVio.JCSP.Random;

import java.security.SecureRandomSpi;

import ru.ZalteVio.JCP.Random.RandomInterface;

/**
 * Основа датчиков случайных чисел JCSP: SecureRandomSpi поверх makeRandom.
 */
public abstract class BaseRandom extends SecureRandomSpi implements RandomInterface {

    protected BaseRandom() {
    }

    public abstract void makeRandom(byte[] rnd, int start, int length);

    public abstract void setRandomSeed(RandomInterface rnd);

    public abstract void setRandomSeed(byte[] seed);

    public int nextInt() {
        byte[] b = new byte[4];
        makeRandom(b, 0, 4);
        // The four bytes are read little-endian; for example, bytes 01 02 03 04 give 0x04030201.
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public void nextBytes(byte[] bytes) {
        makeRandom(bytes, 0, bytes.length);
    }

    protected void engineSetSeed(byte[] seed) {
        setRandomSeed(seed);
    }

    protected void engineNextBytes(byte[] bytes) {
        makeRandom(bytes, 0, bytes.length);
    }

    /**
     * Seed bytes come from the same generator as ordinary output; numBytes 0 gives an empty array.
     */
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] b = new byte[numBytes];
        makeRandom(b, 0, numBytes);
        return b;
    }
}
