/*
 * Base for TLS record ciphers: each holds its CipherParameters and transforms a slice of record
 * bytes in the direction those parameters set.
 */
package ru.ZalteVio.ssl.android;

import java.security.GeneralSecurityException;

/**
 * Шифр записей TLS.
 */
public abstract class BulkCipher {

    protected final CipherParameters params;

    protected BulkCipher(CipherParameters params) {
        this.params = params;
    }

    /** Зашифровать или расшифровать (по направлению шифра) данные записи. */
    public abstract byte[] process(byte[] data, int offset, int length) throws GeneralSecurityException;
}
