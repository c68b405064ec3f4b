/*
 * MSException subtype for hashing and signing; procCode throws this type so callers can catch
 * signature failures separately.
 */
package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Ошибка хэширования или подписи.
 */
public class MSHashNSignException extends MSException {

    public MSHashNSignException(int code) {
        super(code);
    }

    /** Подпись не совпала. */
    public boolean isInvalidSignature() {
        // True only when the code is exactly NTE_BAD_SIGNATURE; any other failure code gives
        // false.
        return getCode() == CAPI.NTE_BAD_SIGNATURE;
    }

    public static void procCode(int code) throws MSHashNSignException {
        if (code != 0)
            throw new MSHashNSignException(code);
    }
}
