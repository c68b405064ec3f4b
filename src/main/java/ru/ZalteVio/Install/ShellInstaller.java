/*
 * Command-line action that takes exactly one argument, -install or -uninstall, and adds or removes
 * each named provider class in the running process's security settings through
 * SecurityProperties.DEFAULT_SECURITY_PROPERTIES. It then resolves the installer's own location to
 * a directory and prints, for each jar name, whether that file is present there. Argument errors
 * are raised before any setting changes.
 */
package ru.ZalteVio.Install;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.prefs.BackingStoreException;

/**
 * Установщик из командной строки: проверяет, что jar-файлы продукта лежат рядом с
 * установщиком, и регистрирует провайдеры в настройках безопасности.
 */
public final class ShellInstaller {

    private ShellInstaller() {
    }

    public static void makeAction(URL location, String[] providers, List jars, String[] args)
        throws BackingStoreException, IOException, ArgumentException {
        if (args == null || args.length != 1)
            throw new ArgumentException("Использование: -install | -uninstall");
        boolean install;
        if ("-install".equals(args[0]))
            install = true;
        else if ("-uninstall".equals(args[0]))
            install = false;
        else
            throw new ArgumentException("Неизвестное действие: " + args[0]);
        if (location == null)
            throw new IOException("Расположение установщика неизвестно");
        File dir;
        try {
            dir = new File(location.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e.getMessage(), e);
        }
        // A location that points at a jar file is replaced by its parent directory, so the jar
        // names resolve beside it.
        if (dir.isFile())
            dir = dir.getParentFile();
        SecurityProperties sp = SecurityProperties.DEFAULT_SECURITY_PROPERTIES;
        for (String provider : providers) {
            if (install)
                sp.addSecurityLinksInternal(provider);
            else
                sp.delSecurityLinksInternal(provider);
        }
        for (Object jar : jars) {
            // jars is a raw List, so every entry must be a String or this cast throws.
            File f = new File(dir, (String) jar);
            System.out.println((f.exists() ? "найден: " : "нет: ") + f.getPath());
        }
    }
}
