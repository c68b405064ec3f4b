/*
 * Base type for parameter sets identified solely by an OID, usable wherever an
 * AlgorithmParameterSpec is expected.
 */
package ru.ZalteVio.JCP.params;

/**
 * Набор параметров алгоритма, заданный своим OID.
 */
public interface ParamsInterface extends java.security.spec.AlgorithmParameterSpec {
    OID getOID();
}
