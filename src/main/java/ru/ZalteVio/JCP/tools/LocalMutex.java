/*
 * Process-wide lock object shared by the provider, available through a single static instance.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Мьютекс процесса, охраняющий общие ресурсы провайдера (хранилища, настройки).
 */
public class LocalMutex extends InternedBase {

    /** Шаблон каталога ресурсов провайдера. */
    public static final String pathTemplate = "${user.home}/.jcp";

    /**
     * Created eagerly when the class is initialised, so every caller of getDefault gets the same
     * instance.
     */
    private static final LocalMutex DEFAULT = new LocalMutex();

    public static LocalMutex getDefault() {
        return DEFAULT;
    }
}
