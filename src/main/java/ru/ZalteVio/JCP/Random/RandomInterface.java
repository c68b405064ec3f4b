/*
 * The random-source contract implemented by CPRandom: a readiness flag, an int, and byte filling.
 */
package ru.ZalteVio.JCP.Random;

/**
 * Источник случайных чисел провайдера.
 */
public interface RandomInterface {

    /** Датчик проинициализирован и готов выдавать значения. */
    boolean isReady();

    int nextInt();

    void nextBytes(byte[] bytes);
}
