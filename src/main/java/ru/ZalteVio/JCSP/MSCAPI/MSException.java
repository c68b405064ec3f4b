/*
 * Checked exception carrying a CryptoAPI error code; the one-argument constructor builds its
 * message from the code, and procCode turns a nonzero return code into a throw.
 */
package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Ошибка функции CSP с кодом CryptoAPI.
 */
public class MSException extends Exception {

    private final int code;

    public MSException(int code) {
        // The message is built by describe, so it always ends with the code in hex.
        super(describe(code));
        this.code = code;
    }

    public MSException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Текст ошибки по коду. */
    public static String describe(int code) {
        String text;
        switch (code) {
            case CAPI.NTE_BAD_SIGNATURE: text = "Неверная подпись"; break;
            case CAPI.NTE_BAD_KEYSET: text = "Контейнер не найден"; break;
            case CAPI.NTE_EXISTS: text = "Контейнер уже существует"; break;
            case CAPI.NTE_NO_KEY: text = "Ключ не найден"; break;
            case CAPI.SCARD_W_WRONG_CHV: text = "Неверный пароль (PIN)"; break;
            case CAPI.NTE_BAD_ALGID: text = "Неверный алгоритм"; break;
            case CAPI.NTE_NOT_SUPPORTED: text = "Операция не поддерживается"; break;
            default: text = "Ошибка CSP";
        }
        // The code is printed as unsigned hex, so a negative code shows all eight digits, for
        // example -1 appears as 0xffffffff.
        return text + " (0x" + Integer.toHexString(code) + ")";
    }

    /** Бросить исключение для ненулевого кода. */
    public static void procCode(int code) throws MSException {
        if (code != 0)
            throw new MSException(code);
    }
}
