/*
 * A checked exception for a wrong container PIN; as an UnrecoverableEntryException it fits the
 * KeyStore entry APIs.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.security.UnrecoverableEntryException;

/**
 * Неверный пароль (PIN) ключевого контейнера.
 */
public class InvalidPasswordException extends UnrecoverableEntryException {

    public InvalidPasswordException(String msg) {
        super(msg);
    }
}
