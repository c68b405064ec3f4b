/*
 * Resets by reflection the static state that outlives one Robolectric test: Picasso's singleton,
 * LocationDbHelper's instance and every static AtomicReference in MlKitContext. Tests call end
 * after each test, so the next application creation sets these up afresh.
 */
package ru.taltavia.faktura.multibank;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/** Robolectric creates the app again for each test in one JVM; a device starts a new process. */
public final class AppProcess {

    /** Forgets the image loader that FakturaApp.onCreate installs once per process, the offices' database and ML Kit's context. */
    public static void end() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Field locations = ru.taltavia.faktura.multibank.api.db.LocationDbHelper.class.getDeclaredField("instance");
        locations.setAccessible(true);
        locations.set(null, null);
        // ML Kit's context, which its init provider sets once a process
        for (Field context : com.google.mlkit.common.sdkinternal.MlKitContext.class.getDeclaredFields()) {
            // Fields are picked by their static modifier and AtomicReference type, not by name,
            // and the reference inside is emptied rather than the field replaced.
            if (java.lang.reflect.Modifier.isStatic(context.getModifiers()) && context.getType() == java.util.concurrent.atomic.AtomicReference.class) {
                context.setAccessible(true);
                ((java.util.concurrent.atomic.AtomicReference<?>) context.get(null)).set(null);
            }
        }
    }
}
