/*
 * Source of a container password that a key generator reads as a char array.
 */
package ru.ZalteVio.JCSP.params;

/**
 * Параметр генерации ключа: пароль (PIN) контейнера.
 */
public interface PasswordParamsInterface {
    char[] getPassword();
}
