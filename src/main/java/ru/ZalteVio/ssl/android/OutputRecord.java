/*
 * Buffers the body of one TLS record and serializes it with a five-byte header of type, version
 * and body length. Bytes accumulate through write until encode produces the wire form; closeRecord
 * copies the body into the shared message list, and reset starts an empty body for the next
 * record.
 */
package ru.ZalteVio.ssl.android;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Запись TLS, которая собирается для отправки: тип, версия и данные (не больше 2^14 байтов).
 * Закрытые записи рукопожатия добавляются в список сообщений (для хэша рукопожатия).
 */
public class OutputRecord {

    public static final int MAX_DATA = 16384;

    protected final byte type;
    /**
     * Shared with any record built from this one; null when no handshake messages are collected.
     */
    protected final Vector messages;
    protected KeyExchangeParams version = KeyExchangeParams.DEFAULT;
    protected KeyExchangeParams helloVersion = KeyExchangeParams.DEFAULT;
    protected ByteArrayOutputStream data = new ByteArrayOutputStream();

    public OutputRecord(byte type) {
        this(type, null);
    }

    public OutputRecord(byte type, Vector messages) {
        this.type = type;
        this.messages = messages;
    }

    public byte getType() {
        return type;
    }

    public void setVersion(KeyExchangeParams version) {
        this.version = version;
    }

    public void setHelloVersion(KeyExchangeParams helloVersion) {
        this.helloVersion = helloVersion;
    }

    /**
     * write does not check MAX_DATA, so this value can fall below zero.
     */
    public int availableDataBytes() {
        return MAX_DATA - data.size();
    }

    public void write(int b) {
        data.write(b);
    }

    public void write(byte[] b, int off, int len) {
        data.write(b, off, len);
    }

    public boolean isEmpty() {
        return data.size() == 0;
    }

    /** Закончить сообщение: его байты уходят в список сообщений рукопожатия. */
    public void closeRecord() {
        // Adds a copy of the body without clearing it, so the same bytes can still be encoded and
        // sent.
        if (messages != null)
            messages.add(data.toByteArray());
    }

    /** Запись целиком: заголовок (тип, версия, длина) и данные. */
    public byte[] encode() {
        byte[] body = data.toByteArray();
        byte[] out = new byte[5 + body.length];
        out[0] = type;
        out[1] = version.major;
        out[2] = version.minor;
        // Example: a 300-byte body gives length bytes 0x01 and 0x2C.
        out[3] = (byte) (body.length >> 8);
        out[4] = (byte) body.length;
        System.arraycopy(body, 0, out, 5, body.length);
        return out;
    }

    public void reset() {
        // Replaces the buffer; arrays already returned by toByteArray are unaffected.
        data = new ByteArrayOutputStream();
    }
}
