/*
 * Reads the stores preference and adds one KeyStore.<name> to class-name mapping per item to a
 * provider's entry map.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.util.Map;

import ru.ZalteVio.JCP.pref.JCPPref;

/**
 * Настроенные хранилища ключей: настройка "stores" вида "Имя=класс;Имя=класс".
 */
public final class KeyStoreConfig {

    public static final String STORES_PREF = "stores";

    private KeyStoreConfig() {
    }

    /** Добавить записи KeyStore.<Имя> для настроенных хранилищ. */
    public static void registerStoreWithoutLogger(Map entries) {
        String config = new JCPPref(KeyStoreConfig.class).get(STORES_PREF, null);
        if (config == null || config.length() == 0)
            return;
        for (String item : config.split(";")) {
            int eq = item.indexOf('=');
            // Items with no '=' or a leading '=' are skipped, and both sides are trimmed. For
            // example, " Mem = a.B " yields KeyStore.Mem mapped to a.B. A later item with the same
            // name overwrites an earlier one.
            if (eq > 0)
                entries.put("KeyStore." + item.substring(0, eq).trim(), item.substring(eq + 1).trim());
        }
    }
}
