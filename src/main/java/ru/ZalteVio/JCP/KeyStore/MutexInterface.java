/*
 * A lock contract with blocking and non-blocking acquisition, plus a checked and an unchecked
 * release.
 */
package ru.ZalteVio.JCP.KeyStore;

/**
 * Блокировка ресурса.
 */
public interface MutexInterface {
    void lock() throws Exception;

    boolean tryLock() throws Exception;

    void unlock() throws Exception;

    void unlockFinally();
}
