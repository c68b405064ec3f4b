/*
 * Copy of an OutputRecord that shares its type and handshake message list, takes its versions and
 * buffered bytes, and carries a flag telling SSLEngineImpl whether to encrypt it.
 */
package ru.ZalteVio.ssl.android;

/**
 * Запись, которая после ChangeCipherSpec отправляется зашифрованной.
 */
class EncryptingRecord extends OutputRecord {

    final SSLEngineImpl engine;
    private boolean encrypted = false;

    EncryptingRecord(OutputRecord base, SSLEngineImpl engine) {
        super(base.type, base.messages);
        this.engine = engine;
        this.version = base.version;
        this.helloVersion = base.helloVersion;
        // The base record's bytes are copied, so later writes to either record leave the other
        // unchanged.
        byte[] pending = base.data.toByteArray();
        this.data.write(pending, 0, pending.length);
    }

    void setEncrypted() {
        encrypted = true;
    }

    boolean isEncrypted() {
        return encrypted;
    }
}
