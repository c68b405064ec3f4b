package ru.ZalteVio.JCP.params;

/**
 * Параметры шифрования ГОСТ 28147-89.
 */
public interface CryptParamsInterface extends ParamsInterface {
}
