/*
 * Static helpers over an Android Context: finding its Activity, naming the running process, and
 * reading the debuggable flag that v uses to raise its log level.
 */
package com.lormero.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

/**
 * Сведения о приложении и процессе.
 */
final class a1 {

    private a1() {
    }

    /** Activity, к которой относится контекст, или null. */
    static Activity a(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found. A chain that ends in a plain
        // Context gives null.
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity)
                return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Имя текущего процесса. */
    static String b(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for this pid. If the list is missing or has no match, the
        // package name is returned instead.
        if (am != null && am.getRunningAppProcesses() != null)
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
                if (info.pid == pid)
                    return info.processName;
        return context.getPackageName();
    }

    /** Приложение собрано для отладки. */
    static boolean d(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
