package ru.ZalteVio.JCP.params;

/**
 * Параметры эллиптической кривой подписи.
 */
public interface EllipticParamsInterface extends ParamsInterface {
}
