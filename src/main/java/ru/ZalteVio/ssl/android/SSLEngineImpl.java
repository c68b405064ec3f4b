/*
 * Collects outgoing records in one buffer: each EncryptingRecord is encoded, and when it is marked
 * encrypted and a write cipher is set its body is replaced by cipher output. takeOutbound hands
 * over the collected bytes and empties the buffer.
 */
package ru.ZalteVio.ssl.android;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

/**
 * Исходящая сторона записи движка: записи накапливаются в буфере для отправки; после
 * включения шифрования данные проходят через шифр записей.
 */
class SSLEngineImpl {

    private final ByteArrayOutputStream outbound = new ByteArrayOutputStream();
    private BulkCipher writeCipher;

    void setWriteCipher(BulkCipher cipher) {
        writeCipher = cipher;
    }

    synchronized void writeRecord(EncryptingRecord record) throws java.io.IOException {
        byte[] plain = record.encode();
        // Records not yet marked, or written before setWriteCipher, go out as plaintext.
        if (record.isEncrypted() && writeCipher != null) {
            try {
                // Only the body after the five-byte header is processed; the header is rebuilt
                // because the cipher output length can differ from the plaintext length.
                byte[] body = writeCipher.process(plain, 5, plain.length - 5);
                outbound.write(plain, 0, 3);
                // write(int) keeps the low eight bits, so these two calls emit the new length
                // big-endian.
                outbound.write(body.length >> 8);
                outbound.write(body.length);
                outbound.write(body);
            } catch (GeneralSecurityException e) {
                throw new java.io.IOException(e.getMessage(), e);
            }
        } else {
            outbound.write(plain);
        }
        record.reset();
    }

    /** Забрать накопленные записи. */
    synchronized byte[] takeOutbound() {
        byte[] b = outbound.toByteArray();
        outbound.reset();
        return b;
    }
}
