/*
 * Decodes Base64 text. Surrounding whitespace is trimmed first, and the MIME decoder skips line
 * breaks and other characters outside the Base64 alphabet inside the text.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.util.Base64;

/**
 * Декодер Base64 значений атрибутов манифеста.
 */
public class Decoder {

    public byte[] decodeBuffer(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            // A malformed input becomes an IOException that keeps the original exception as its
            // cause. A null string fails earlier, with NullPointerException from trim.
            throw new IOException(e.getMessage(), e);
        }
    }
}
