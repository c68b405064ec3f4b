/*
 * Lets a parameter object report whether key agreement may use it.
 */
package ru.ZalteVio.JCP.params;

/**
 * Признак параметров ключа подписи, для которого разрешено согласование (DH).
 */
public interface CryptDhAllowedInterface {
    boolean isCryptDhAllowed();
}
