package ru.ZalteVio.JCP.Key;

/**
 * Спецификация мастер-ключа TLS.
 */
public interface MasterKeyInterface extends KeyInterface {
}
