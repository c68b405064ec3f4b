/*
 * MSException subtype for key or hash parameter errors, thrown by its own procCode for nonzero
 * codes.
 */
package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Ошибка чтения или записи параметра ключа или хэша.
 */
public class MSKeyParamException extends MSException {

    public MSKeyParamException(int code) {
        super(code);
    }

    public static void procCode(int code) throws MSKeyParamException {
        if (code != 0)
            throw new MSKeyParamException(code);
    }
}
