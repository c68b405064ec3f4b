/*
 * Runnable for TimedRunner that calls a static, parameterless method by reflection and hands any
 * exception to the owner's log.
 */
package ru.ZalteVio.JCP.tools;

import java.lang.reflect.Method;

/**
 * Задача TimedRunner: вызов статического метода без параметров.
 */
final class MethodRunnable implements Runnable {

    final TimedRunner owner;
    final Method method;

    MethodRunnable(TimedRunner owner, Method method) {
        this.owner = owner;
        this.method = method;
        // Called once in the constructor so that non-public methods can also be invoked later.
        method.setAccessible(true);
    }

    public void run() {
        try {
            // The null receiver only works for static methods. An exception thrown by the method
            // itself arrives wrapped in InvocationTargetException and is logged, not rethrown.
            method.invoke(null);
        } catch (Exception e) {
            owner.log(e);
        }
    }
}
