package ru.ZalteVio.JCP.tools;

import java.security.ProviderException;

import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.Random.CPRandom;
import ru.ZalteVio.JCP.pref.JCPRes;

/**
 * Класс запуска СКЗИ.
 *
 */
public final class Starter {

    /**
     * Guarded by the synchronized check, and set back to false on failure so the next call tries
     * loading again.
     */
    private static boolean loaded = false;

    private static final String
        LOAD_ERROR_MESSAGE = "ERROR loading JCP";
    private static final String LOADING_MESSAGE = "Loading JCP ";
    private static final String LOADED_MESSAGE = "JCP loaded.";

    /** Защитный конструктор класса. */
    private Starter() {
    }

    /**
     * Запуск.
     * @param clTag Класс, по которому определяется требуемый jar-файл для проверки.
     * @throws ProviderException ошибка целостности файлов.
     */
    public static synchronized void check(Class clTag) throws ProviderException {
        // Дополнительная проверка на уровне jar
        SelfTester.checkClass(clTag);
     
        // Дальнейшие события (загрузка конфигурации) не производятся,
        // если целостность jar не подтверждена
        if(!loaded) {
            JCPLogger.trace(LOADING_MESSAGE + JCP.PRODUCT_VERSION + "." + JCP.PRODUCT_BUILD);

            try {
                // Set before loading so that a re-entrant call from within these steps does not
                // repeat them.
                loaded = true;
                CPRandom.initialize();
                SelfTester.check();
                JCPRes.load();
            } catch (Throwable le) {
                loaded = false;
                JCPLogger.fatal(LOAD_ERROR_MESSAGE, le);
                ProviderException err = new ProviderException(le.getMessage());
                err.initCause(le);
                throw err;
            }
            JCPLogger.trace(LOADED_MESSAGE);
        }
    }
    
}
