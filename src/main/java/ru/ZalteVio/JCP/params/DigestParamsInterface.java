package ru.ZalteVio.JCP.params;

/**
 * Параметры хэширования.
 */
public interface DigestParamsInterface extends ParamsInterface {
}
