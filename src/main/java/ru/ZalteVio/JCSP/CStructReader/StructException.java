/*
 * Carries blob parsing and writing failures; the wrapping constructor reuses the cause's message
 * as its own.
 */
package ru.ZalteVio.JCSP.CStructReader;

/**
 * Ошибка разбора или записи структуры ключевого блоба.
 */
public class StructException extends Exception {

    public StructException(String msg) {
        super(msg);
    }

    public StructException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
