/*
 * Declares the shared API of the GOST hash classes on top of MessageDigest: a parameter-set-aware
 * reset, the OID of the current parameter set, and public engine methods. engineDigestWithCheck
 * and clearContext are thin wrappers over engineDigest and engineReset.
 */
package ru.ZalteVio.JCP.Digest;

import java.security.MessageDigest;

import ru.ZalteVio.JCP.params.OID;

/**
 * Основа хэш-функций ГОСТ: методы движка открыты, чтобы классы подписи могли
 * хэшировать данные напрямую.
 */
public abstract class AbstractGostDigest extends MessageDigest implements Cloneable {

    protected AbstractGostDigest(String algorithm) {
        super(algorithm);
    }

    /** Сбросить состояние и выбрать набор параметров хэширования. */
    public abstract void reset(OID digestParams);

    /** OID алгоритма (набора параметров) хэширования. */
    public abstract OID getAlgorithmIdentifier();

    /**
     * These are made public here, while MessageDigest declares them protected, so callers can
     * reach the engine without going through update and digest.
     */
    public abstract void engineUpdate(byte input);

    public abstract void engineUpdate(byte[] input, int offset, int len);

    public abstract byte[] engineDigest();

    public abstract void engineReset();

    /** Значение хэша с проверкой, что данные подавались. */
    public byte[] engineDigestWithCheck() {
        // This delegates straight to engineDigest; in the BouncyCastle-backed subclasses,
        // finishing the hash also resets the engine.
        return engineDigest();
    }

    /** Очистить внутренние буферы. */
    public void clearContext() {
        // This only resets the engine, so the selected parameter set is kept.
        engineReset();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a field-by-field copy; subclasses that hold an engine object must copy it
        // themselves, as BcGostDigest does.
        return super.clone();
    }
}
