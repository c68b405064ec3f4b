/*
 * Loads the native cspjni library, either by absolute path under the configured native library
 * directory or by bare name through the library search path, and declares a native free routine.
 */
package ru.ZalteVio.JCSP.support;

import java.io.File;

import ru.ZalteVio.JCSP.CSPInternalConfig;

public class CSPJniBio {
    public static final String LIBRARY_FILE_NAME = "libcspjni.so";

    public native static void free();

    private static void init(final String name
            , final boolean isPath) {
        if (isPath) {
            // System.load needs a full file path, while System.loadLibrary takes a bare name and
            // maps it to the platform file name.
            System.load(name);
        } else {
            System.loadLibrary(name);
        }
    }

    public static void initFromClient() {
        init(CSPInternalConfig.INSTANCE.getCspNativeLibraryPath() +
                File.separator + LIBRARY_FILE_NAME, true);
    }

    public static void initFromProvider() {
        init("cspjni",false);
    }
}
