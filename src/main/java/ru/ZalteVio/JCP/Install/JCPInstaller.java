/*
 * Exposes as constants the provider class names to register and the product's jar list; the class
 * itself cannot be instantiated.
 */
package ru.ZalteVio.JCP.Install;

import java.util.List;

/**
 * Состав установки JCP: классы провайдеров и jar-файлы.
 */
public final class JCPInstaller {

    /** Провайдеры, которые регистрирует установка. */
    public static final String[] ALL_INSTALL = {"ru.ZalteVio.JCP.JCP"};

    /** jar-файлы продукта. */
    public static final List ALL_JARS = new JarNameList();

    private JCPInstaller() {
    }
}
