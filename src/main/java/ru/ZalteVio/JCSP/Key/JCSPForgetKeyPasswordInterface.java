/*
 * Contract with a single call that drops the container password held by a key.
 */
package ru.ZalteVio.JCSP.Key;

/**
 * Ключ, который может забыть введённый пароль контейнера.
 */
public interface JCSPForgetKeyPasswordInterface {
    void forget();
}
