/*
 * An empty stream whose only payload is the alias it carries. MemoryStore accepts it without
 * loading anything, and TrustStore clears itself and returns.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.io.InputStream;

/**
 * Поток, которым в KeyStore.load передаётся имя одного контейнера: хранилище
 * загружает только его.
 */
public class StoreInputStream extends InputStream {

    private final String alias;

    public StoreInputStream(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    /** Поток не содержит данных. */
    public int read() {
        return -1;
    }
}
