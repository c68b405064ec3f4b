/*
 * Loads the native library "root" once, when the class initializes, and exposes two native checks;
 * loaded records whether loading succeeded.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Класс для работы с RootBeer
 *
 */
class RootBeerNative {
    /**
     * Stays false if loadLibrary fails; calling either native method would then throw
     * UnsatisfiedLinkError.
     */
    static boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public native int setLogDebugMessages(boolean debug);

    public native int checkForRoot(Object[] pInfoObj);

    static {
        try {
            System.loadLibrary("root");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.logErrorWithThrowable("RootBeerNative", "Caught exception while loading native library", e);
        }
    }
}
