package ru.ZalteVio.JCP.KeyStore;

import java.security.UnrecoverableKeyException;

/**
 * Неверный пароль (PIN) ключевого контейнера.
 */
public class InvalidPasswordException extends UnrecoverableKeyException {

    public InvalidPasswordException(String msg) {
        super(msg);
    }
}
