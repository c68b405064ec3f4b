/*
 * Immutable pair of a bulk algorithm code and a direction flag handed to a BulkCipher.
 */
package ru.ZalteVio.ssl.android;

/**
 * Параметры шифра записи: ключ, вектор и направление.
 */
public class CipherParameters {

    public final int bulkAlgorithm;
    /**
     * true means encrypt, false decrypt.
     */
    public final boolean encrypt;

    public CipherParameters(int bulkAlgorithm, boolean encrypt) {
        this.bulkAlgorithm = bulkAlgorithm;
        this.encrypt = encrypt;
    }
}
