/*
 * Checked exception that ShellInstaller.makeAction throws when its argument array is missing, has
 * the wrong count or names an unknown action.
 */
package ru.ZalteVio.Install;

/**
 * Неверные аргументы установщика.
 */
public class ArgumentException extends Exception {

    public ArgumentException(String msg) {
        super(msg);
    }
}
