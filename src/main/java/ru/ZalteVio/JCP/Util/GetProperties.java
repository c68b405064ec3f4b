/*
 * Runs PrintAllPropertiesAction as a privileged action from the command-line entry point, ignoring
 * its arguments.
 */
package ru.ZalteVio.JCP.Util;

import java.security.AccessController;

/** Вывод значений всех свойств.
 */
public class GetProperties {
    public static void main(String[] args) throws Exception {
        AccessController.doPrivileged(new PrintAllPropertiesAction());
    }
}
