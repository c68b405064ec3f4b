/*
 * Checked exception thrown by PropertyExpander.expand when a template cannot be expanded.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Ошибка подстановки свойств в шаблон пути.
 */
public class ExpandException extends Exception {

    public ExpandException(String msg) {
        super(msg);
    }
}
