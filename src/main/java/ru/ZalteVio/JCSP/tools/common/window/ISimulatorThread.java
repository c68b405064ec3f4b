/*
 * Lifecycle a user action simulator thread exposes: begin, end, push and run.
 */
package ru.ZalteVio.JCSP.tools.common.window;

/**
 * Поток симулятора действий пользователя в окне CSP.
 */
public interface ISimulatorThread {

    void begin();

    void end();

    void push();

    void run();
}
