/*
 * Carries one server response: the HTTP status code plus a body held as text, bytes or a file,
 * depending on which constructor was used; the other body fields stay null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.File;

/**
 * Ответ сервера: код HTTP и тело (текст, байты с числом страниц или файл).
 */
class Payload {
    /**
     * Holds the HTTP status code that every constructor takes, not a body kind.
     */
    private final int type;
    private String text;
    private byte[] bytes;
    /**
     * Page count from the three-argument constructor; 0 for every other response.
     */
    private int size;
    private File file;

    Payload(String text, int httpCode) {
        this.text = text;
        this.type = httpCode;
    }

    Payload(byte[] bytes, int httpCode) {
        this.bytes = bytes;
        this.type = httpCode;
    }

    Payload(byte[] bytes, int httpCode, int totalPageCount) {
        this(bytes, httpCode);
        this.size = totalPageCount;
    }

    Payload(File file, int httpCode) {
        this.file = file;
        this.type = httpCode;
    }

    int getType() {
        return type;
    }

    String getText() {
        return text;
    }

    byte[] getBytes() {
        return bytes;
    }

    int getSize() {
        return size;
    }

    File getFile() {
        return file;
    }

    @Override
    public String toString() {
        // Prints body sizes and the file name, never the body content itself.
        return "Payload{code=" + type + (text != null ? ", text=" + text.length() + " chars" : "")
                + (bytes != null ? ", bytes=" + bytes.length : "") + (file != null ? ", file=" + file.getName() : "") + "}";
    }
}
