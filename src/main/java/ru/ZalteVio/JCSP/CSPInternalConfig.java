/*
 * Holds the directory of libcspjni.so for the CSP. The cspjni.path system property always takes
 * precedence over a value stored here. The class can also search java.library.path for that file.
 */
package ru.ZalteVio.JCSP;

import java.io.File;

/**
 * Внутренние настройки CSP: каталог нативной библиотеки и хранилище контейнеров.
 */
public final class CSPInternalConfig {

    /** Системное свойство с каталогом libcspjni.so (задаётся вне Android). */
    public static final String NATIVE_DIR_PROPERTY = "cspjni.path";

    public static final CSPInternalConfig INSTANCE = new CSPInternalConfig();

    /**
     * Initial value read when the singleton is created; it may be null.
     */
    private volatile String nativeLibraryPath = System.getProperty(NATIVE_DIR_PROPERTY);

    private CSPInternalConfig() {
    }

    public String getCspNativeLibraryPath() {
        // The property is read again on every call, so if cspjni.path is set,
        // setCspNativeLibraryPath has no visible effect.
        String p = System.getProperty(NATIVE_DIR_PROPERTY);
        return p != null ? p : nativeLibraryPath;
    }

    void setCspNativeLibraryPath(String path) {
        nativeLibraryPath = path;
    }

    /** Есть ли нативная библиотека в каталоге. */
    boolean hasNativeLibrary() {
        String dir = getCspNativeLibraryPath();
        // Only the presence of a regular file is checked; whether it loads is learned later, when
        // the library is linked.
        return dir != null && new File(dir, "libcspjni.so").isFile();
    }

    /** Каталог с библиотекой из путей java.library.path, или null. */
    static String findInLibraryPath() {
        String paths = System.getProperty("java.library.path");
        if (paths == null)
            return null;
        // Empty entries produced by neighbouring separators are skipped; the first directory that
        // matches wins.
        for (String dir : paths.split(File.pathSeparator))
            if (dir.length() > 0 && new File(dir, "libcspjni.so").isFile())
                return dir;
        return null;
    }
}
