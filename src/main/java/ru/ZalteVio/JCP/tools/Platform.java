/*
 * Detects the runtime once, when the class is initialised, and keeps the results in final flags.
 * JCPLogger relies on isAndroid.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Сведения о платформе, на которой работает провайдер.
 */
public final class Platform {

    /** Код работает в среде Android (есть рабочий android.os.Build). */
    public static final boolean isAndroid = detectAndroid();

    /** Виртуальная машина IBM. */
    public static final boolean isIbm = detectIbm();

    private Platform() {
    }

    private static boolean detectAndroid() {
        // A quick check of the VM name avoids touching Android classes when the VM reports itself
        // as Dalvik.
        if ("Dalvik".equals(System.getProperty("java.vm.name")))
            return true;
        try {
            // Off Android the Build class is missing, which raises NoClassDefFoundError; catching
            // Throwable turns any such error into false.
            return android.os.Build.VERSION.SDK_INT > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean detectIbm() {
        String vendor = System.getProperty("java.vendor");
        // A null java.vendor property counts as not IBM.
        return vendor != null && vendor.contains("IBM");
    }
}
