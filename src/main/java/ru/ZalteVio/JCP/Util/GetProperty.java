package ru.ZalteVio.JCP.Util;

import java.security.AccessController;

/**
 * Чтение системных свойств с правами провайдера.
 */
public final class GetProperty {

    private GetProperty() {
    }

    public static String getStringProperty(String name, String defaultValue) {
        return (String) AccessController.doPrivileged(
            new GetPropertyAction(name, defaultValue, false));
    }
}
