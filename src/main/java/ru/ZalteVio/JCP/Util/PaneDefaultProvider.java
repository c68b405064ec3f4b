/*
 * Finds where a provider class sits in the security provider order, either among the installed
 * providers or in a properties file of security.provider.N entries. It also caches a one-time
 * order decision computed by ProviderOrderAction under doPrivileged.
 */
package ru.ZalteVio.JCP.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

/**
 * Порядок провайдеров: какой из JCP (0) и JCSP (1) стоит раньше в списке провайдеров.
 */
public final class PaneDefaultProvider {

    private static final String PROVIDER_KEY_PREFIX = "security.provider.";
    /**
     * Holds the first computed order result. It is volatile so that a value stored by one thread
     * is visible to others without locking.
     */
    private static volatile Integer cached;

    private PaneDefaultProvider() {
    }

    /**
     * Номер строки security.provider.N, где записан класс providerClass, в файле
     * configPath (null — в текущих настройках безопасности), или -1.
     */
    public static int readProviderIndex(String providerClass, String configPath) {
        // With no file, the result is the 1-based position in Security.getProviders(), matching
        // the security.provider.N numbering; the third installed provider yields 3.
        if (configPath == null) {
            Provider[] providers = Security.getProviders();
            for (int i = 0; i < providers.length; i++)
                if (providers[i].getClass().getName().equals(providerClass))
                    return i + 1;
            return -1;
        }
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(configPath);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any read failure, including a missing file, yields -1, the same as a class that is
            // not listed.
            return -1;
        }
        // The iteration order of property names is unspecified, so if the class appears under two
        // keys, either number may be returned.
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(PROVIDER_KEY_PREFIX)
                && providerClass.equals(props.getProperty(name).trim())) {
                try {
                    // The number after the prefix is returned as written, so security.provider.4
                    // gives 4. A key such as security.provider.x is skipped and the search
                    // continues.
                    return Integer.parseInt(name.substring(PROVIDER_KEY_PREFIX.length()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }

    /** 1, если JCSP стоит раньше JCP; вычисляется один раз. */
    public static int getDefaultProviderIndexCached(String configPath) {
        // Only the first call's configPath is used; later calls return the cached value whatever
        // path they pass.
        Integer v = cached;
        if (v == null) {
            v = (Integer) AccessController.doPrivileged(new ProviderOrderAction(configPath));
            cached = v;
        }
        return v.intValue();
    }
}
