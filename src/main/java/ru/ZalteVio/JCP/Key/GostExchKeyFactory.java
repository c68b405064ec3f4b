package ru.ZalteVio.JCP.Key;

/**
 * Фабрика ключей обмена (согласования) ГОСТ Р 34.10-2001/2012.
 */
public class GostExchKeyFactory extends GostKeyFactory {
}
