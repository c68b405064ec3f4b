/*
 * Uncaught-exception handler for the tester thread. It logs the thread's death as fatal through
 * JCPLogger, so the record appears only on Android, and it does not restart anything.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Обработчик исключений потока тестера: записывает ошибку в журнал.
 */
final class TesterExceptionHandler implements Thread.UncaughtExceptionHandler {

    final SelfTester tester;

    TesterExceptionHandler(SelfTester tester) {
        this.tester = tester;
    }

    public void uncaughtException(Thread t, Throwable e) {
        JCPLogger.fatal("SelfTester thread died: " + t.getName(), e);
    }
}
