/*
 * Writes encoded records to one output stream and tracks two failure flags: closed, set by close,
 * and writeFailed, set by handleException or setWriteFailed; checkWrite turns either into an
 * SSLException.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLException;

/**
 * Отправка записей TLS в поток соединения.
 */
class RecordLayer {

    private final OutputStream out;
    private boolean closed = false;
    private boolean writeFailed = false;

    RecordLayer(OutputStream out) {
        this.out = out;
    }

    synchronized void writeRecord(OutputRecord record) throws IOException {
        // Empty records are never sent, so no header-only record reaches the stream.
        if (record.isEmpty())
            return;
        out.write(record.encode());
        out.flush();
        // Reached only after the write and flush succeed; on an I/O error the record keeps its
        // bytes.
        record.reset();
    }

    void checkWrite() throws IOException {
        if (closed)
            throw new SSLException("Соединение закрыто");
        if (writeFailed)
            throw new SSLException("Ошибка записи в соединение");
    }

    void setWriteFailed(boolean failed) {
        writeFailed = failed;
    }

    void handleException(Exception e) throws IOException {
        writeFailed = true;
        if (e instanceof IOException)
            throw (IOException) e;
        throw new SSLException(e.getMessage(), e);
    }

    synchronized void close() throws IOException {
        if (!closed) {
            // Set before the stream is closed, so a second call does nothing even if the first
            // close threw.
            closed = true;
            out.close();
        }
    }
}
