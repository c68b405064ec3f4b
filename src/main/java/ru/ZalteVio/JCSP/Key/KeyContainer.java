/*
 * Immutable pair of a container name and a key length in bits, both fixed at construction. Neither
 * value is checked, so a null name and any length pass through.
 */
package ru.ZalteVio.JCSP.Key;

/**
 * Ключевой контейнер CSP: имя и длина ключа.
 */
public class KeyContainer {

    private final String name;
    private final int keySize;

    public KeyContainer(String name, int keySize) {
        this.name = name;
        this.keySize = keySize;
    }

    /** Имя контейнера, null для ключа без контейнера. */
    public String getName() {
        return name;
    }

    /** Длина ключа, бит. */
    public int getKeySize() {
        return keySize;
    }
}
