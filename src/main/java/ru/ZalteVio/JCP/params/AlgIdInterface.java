/*
 * Groups a key OID with its sign, digest and crypt parameter sets. AlgIdSpec fills all three,
 * while AlgIdSpecRSA returns null for each.
 */
package ru.ZalteVio.JCP.params;

/**
 * Идентификатор алгоритма ключа ГОСТ: OID ключа и наборы параметров подписи,
 * хэширования и шифрования.
 */
public interface AlgIdInterface extends ParamsInterface {

    OID getOID();

    ParamsInterface getSignParams();

    ParamsInterface getDigestParams();

    ParamsInterface getCryptParams();

    /** Закодированный AlgorithmIdentifier (ASN.1-объект). */
    Object getDecoded();
}
