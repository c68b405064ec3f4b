/*
 * Runs a connection's work as a task built from this object, keeping in its lock object the
 * access-control context captured when the connection was created. runTask resets the task state
 * under that lock, runs the task on the calling thread and rethrows any exception left in
 * taskException.
 */
package ru.ZalteVio.ssl.android;

import java.security.AccessControlContext;
import java.security.AccessController;

/**
 * Соединение, выполняющее свои задачи (рукопожатие) с правами, с которыми оно создано:
 * задача выполняется один раз, её исключение сохраняется для вызывающего.
 */
abstract class ConnectionImpl {

    /** Блокировка задач с контекстом прав создателя. */
    static final class TaskLock {
        /**
         * Captured when TaskLock is built, which happens as the owning connection is constructed.
         */
        private final AccessControlContext context = AccessController.getContext();

        AccessControlContext getAccessControlContext() {
            return context;
        }
    }

    final TaskLock taskLock = new TaskLock();
    Runnable pendingTask;
    Exception taskException;
    boolean taskPending;

    /** Работа соединения, выполняемая с правами создателя. */
    abstract void doPrivilegedWork() throws Exception;

    /** Выполнить работу соединения как задачу; исключение задачи пробрасывается. */
    void runTask() throws Exception {
        synchronized (taskLock) {
            taskPending = true;
            taskException = null;
            pendingTask = new PrivilegedTask(this, new PrivilegedCaller(this));
        }
        // Runs on the caller's thread outside the lock; taskException was cleared first, so an
        // exception from an earlier run is never rethrown.
        pendingTask.run();
        if (taskException != null)
            throw taskException;
    }
}
