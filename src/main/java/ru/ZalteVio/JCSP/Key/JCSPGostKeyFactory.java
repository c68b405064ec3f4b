package ru.ZalteVio.JCSP.Key;

/**
 * Фабрика ключей ГОСТ провайдера JCSP.
 */
public class JCSPGostKeyFactory extends GostKeyFactory {
}
