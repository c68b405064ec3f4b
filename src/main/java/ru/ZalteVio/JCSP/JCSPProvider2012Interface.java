package ru.ZalteVio.JCSP;

/**
 * Метка классов провайдера JCSP, работающих с ключами ГОСТ Р 34.10-2012.
 */
public interface JCSPProvider2012Interface {
}
