/*
 * Non-instantiable entry point whose check passes the caller's class straight to the JCP starter
 * and lets its ProviderException propagate.
 */
package ru.ZalteVio.JCSP;

import java.security.ProviderException;

/**
 * Запуск провайдера JCSP: проверки JCP и готовность CSP.
 */
public final class Starter {

    private Starter() {
    }

    public static void check(Class clTag) throws ProviderException {
        ru.ZalteVio.JCP.tools.Starter.check(clTag);
    }
}
