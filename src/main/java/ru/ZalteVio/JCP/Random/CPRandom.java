/*
 * A SecureRandom engine backed by one BouncyCastle Hash_DRBG over SHA-512 per instance. All
 * instances draw seed material from a single process-wide SecureRandom that initialize creates
 * lazily. All output goes through the synchronized nextBytes, which the SPI method and nextInt
 * both use.
 */
package ru.ZalteVio.JCP.Random;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.prng.SP800SecureRandom;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

/**
 * Датчик случайных чисел JCP: детерминированный генератор Hash_DRBG (SP 800-90A),
 * засеваемый энтропией системы.
 */
public class CPRandom extends SecureRandomSpi implements RandomInterface {

    /**
     * Marked volatile so the instance set inside initialize is visible to every thread that reads
     * it later.
     */
    private static volatile SecureRandom seedSource;

    private final SP800SecureRandom drbg;

    public CPRandom() {
        initialize();
        // No nonce is given, and the current nanoTime makes the personalization string differ
        // between instances.
        drbg = new SP800SecureRandomBuilder(seedSource, true)
            .setPersonalizationString(Long.toString(System.nanoTime()).getBytes())
            .buildHash(new SHA512Digest(), null, false);
    }

    /** Подготовить источник начального заполнения (один раз на процесс). */
    public static synchronized void initialize() {
        // The synchronized check keeps a single seed source even when many threads construct
        // instances at once.
        if (seedSource == null)
            seedSource = new SecureRandom();
    }

    public boolean isReady() {
        return true;
    }

    public int nextInt() {
        byte[] b = new byte[4];
        nextBytes(b);
        // Assembles the bytes little-endian: 01 02 03 04 becomes 0x04030201.
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /**
     * The lock serialises use of this instance's drbg.
     */
    public synchronized void nextBytes(byte[] bytes) {
        drbg.nextBytes(bytes);
    }

    protected void engineSetSeed(byte[] seed) {
        drbg.setSeed(seed);
    }

    protected void engineNextBytes(byte[] bytes) {
        nextBytes(bytes);
    }

    protected byte[] engineGenerateSeed(int numBytes) {
        // Seed bytes come from the shared source directly, not from the DRBG.
        return seedSource.generateSeed(numBytes);
    }

    /** SecureRandom на этом датчике. */
    public static SecureRandom getSecureRandom() {
        // Each call creates a new CPRandom and so a new DRBG. The empty anonymous subclass is
        // needed to reach SecureRandom's protected (SecureRandomSpi, Provider) constructor, here
        // with a null provider.
        return new SecureRandom(new CPRandom(), null) {
        };
    }
}
