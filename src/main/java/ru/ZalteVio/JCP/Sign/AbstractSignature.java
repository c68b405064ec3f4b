/*
 * Shared state for GOST signature engines. The algorithm and digest names are fixed at
 * construction, and the digest, key parameters and signing parameters are fields for subclasses to
 * fill during initialisation. Subclasses supply the digest object and the signature length.
 */
package ru.ZalteVio.JCP.Sign;

import java.security.SignatureSpi;

import ru.ZalteVio.JCP.Digest.AbstractGostDigest;
import ru.ZalteVio.JCP.params.ParamsInterface;

/**
 * Основа классов подписи ГОСТ: хэш данных и параметры ключа.
 */
public abstract class AbstractSignature extends SignatureSpi {

    /** Имя алгоритма подписи. */
    protected final String algName;
    /** OID (или имя) алгоритма хэширования. */
    protected final String digestType;
    /** Хэш подписываемых данных. */
    protected AbstractGostDigest dataHash;
    /** Параметры ключа (AlgIdInterface), заданные при инициализации. */
    protected Object initParams;
    /** Параметры подписи ключа. */
    protected ParamsInterface signParams;

    protected AbstractSignature(String algName, String digestType) {
        this.algName = algName;
        this.digestType = digestType;
    }

    /** Новый объект хэширования для этой подписи. */
    protected abstract AbstractGostDigest getDigestObject();

    /** Длина значения подписи, байт. */
    protected abstract int getSignatureLength();

    protected void finalize() throws Throwable {
        super.finalize();
    }
}
