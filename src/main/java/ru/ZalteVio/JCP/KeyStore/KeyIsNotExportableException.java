/*
 * A KeyException raised when key material was created non-exportable; it carries only a message.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.security.KeyException;

/**
 * Ключ создан неэкспортируемым.
 */
public class KeyIsNotExportableException extends KeyException {

    public KeyIsNotExportableException(String msg) {
        super(msg);
    }
}
