package ru.ZalteVio.JCP.Key;

/**
 * Спецификация симметричного ключа.
 */
public interface SecretKeyInterface extends KeyInterface {
}
