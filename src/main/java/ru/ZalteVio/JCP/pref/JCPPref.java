/*
 * Stores string settings under keys formed from a class name. They go to AndroidPrefStore when its
 * getDefault returns a store, and otherwise to a static map shared by all instances. Every typed
 * getter and setter goes through read and write, turning booleans and ints into text and byte
 * arrays into Base64. The store is looked up anew on each call, so values written to memory before
 * a store appears are not read back through it.
 */
package ru.ZalteVio.JCP.pref;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.ZalteVio.JCP.tools.pref_store.AndroidPrefStore;

/**
 * Настройки провайдера: узел на каждый класс (по имени пакета). Значения хранятся в
 * AndroidPrefStore, если он создан приложением, иначе в памяти процесса.
 */
public class JCPPref {

    /**
     * Shared by all JCPPref instances; being a concurrent map, it needs no locking for calls from
     * several threads.
     */
    private static final Map<String, String> MEMORY = new ConcurrentHashMap<String, String>();

    private final String node;

    public JCPPref(Class clazz) {
        // Dots become slashes, so class ru.ZalteVio.JCP.tools.AbstractLicense gives node
        // ru/ZalteVio/JCP/tools/AbstractLicense.
        node = clazz.getName().replace('.', '/');
    }

    private String key(String name) {
        // With that node, the name Key becomes ru/ZalteVio/JCP/tools/AbstractLicense/Key.
        return node + "/" + name;
    }

    private static String read(String key) {
        AndroidPrefStore store = AndroidPrefStore.getDefault();
        return store != null ? store.getString(key, null) : MEMORY.get(key);
    }

    private static void write(String key, String value) {
        AndroidPrefStore store = AndroidPrefStore.getDefault();
        // With a store present, a null value from remove is passed to putString as is.
        if (store != null) {
            store.putString(key, value);
        } else if (value == null) {
            MEMORY.remove(key);
        } else {
            MEMORY.put(key, value);
        }
    }

    public String get(String name, String def) {
        String v = read(key(name));
        return v == null ? def : v;
    }

    public void put(String name, String value) {
        write(key(name), value);
    }

    public void remove(String name) {
        write(key(name), null);
    }

    public boolean getBoolean(String name, boolean def) {
        String v = read(key(name));
        // Any text other than "true" (case-insensitive) reads as false, not as the default.
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public void putBoolean(String name, boolean value) {
        write(key(name), String.valueOf(value));
    }

    public int getInt(String name, int def) {
        String v = read(key(name));
        if (v == null)
            return def;
        try {
            // Unparsable text falls back to def instead of throwing.
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String name, int value) {
        write(key(name), String.valueOf(value));
    }

    /** Массив байтов, null при отсутствии или порче значения. */
    public byte[] getByteArraySilent(String name, byte[] def) {
        String v = read(key(name));
        if (v == null)
            return def;
        try {
            // Malformed Base64 returns def, just like a missing key.
            return Base64.getDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public void putByteArray(String name, byte[] value) {
        write(key(name), Base64.getEncoder().encodeToString(value));
    }
}
