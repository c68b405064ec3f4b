/*
 * Names the shared preferences XML file that f0 uses, as a path one level up into shared_prefs.
 */
package com.lormero.sdk;

/**
 * Файлы данных SDK.
 */
final class n {

    private n() {
    }

    /** Файл настроек SDK, включаемый в резервную копию. */
    static String c() {
        return "../shared_prefs/" + f0.PREFS + ".xml";
    }
}
