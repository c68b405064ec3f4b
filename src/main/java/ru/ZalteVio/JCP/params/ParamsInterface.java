package ru.ZalteVio.JCP.params;

/**
 * Набор параметров алгоритма, заданный своим OID.
 */
public interface ParamsInterface {
    OID getOID();
}
