/*
 * Keeps one random UUID per installation in private shared preferences. a(Context) loads or
 * creates it, and b() reads it.
 */
package com.lormero.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Постоянный идентификатор установки SDK.
 */
final class f0 {

    static final String PREFS = "com.lormero.sdk";
    private static final String INSTALL_ID = "installId";
    private static volatile String installId;

    private f0() {
    }

    static void a(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // b() returns null until a has run. A new UUID is set in memory at once, while apply
        // writes it to disk in the background.
        String id = prefs.getString(INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID, id).apply();
        }
        installId = id;
    }

    static String b() {
        return installId;
    }
}
