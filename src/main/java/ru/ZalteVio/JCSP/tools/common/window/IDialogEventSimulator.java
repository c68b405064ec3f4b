/*
 * CSP dialog that a simulator can drive: fill performs the user action, getDialogType identifies
 * the dialog.
 */
package ru.ZalteVio.JCSP.tools.common.window;

/**
 * Окно CSP, действия пользователя в котором может выполнить симулятор.
 */
public interface IDialogEventSimulator {

    /** Выполнить действие пользователя (ввести PIN, нажать ОК, заполнить биодатчик). */
    void fill();

    /** Тип окна (IDialogId.DIALOG_*). */
    int getDialogType();

    boolean isVisible();
}
