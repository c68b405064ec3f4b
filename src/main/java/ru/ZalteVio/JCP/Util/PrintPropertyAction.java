/*
 * Prints the system property named by the single command-line argument as "name = value", and run
 * returns null in every case.
 */
package ru.ZalteVio.JCP.Util;

import java.security.PrivilegedAction;

final class PrintPropertyAction implements PrivilegedAction {

    final String[] args;

    PrintPropertyAction(final String[] args) {
        this.args = args;
    }

    @Override
    public Object run() {
        // A null array, anything but one argument, or an empty name prints the usage line instead.
        if ((args == null) || (1 != args.length) || (0 == args[0].length()))
            System.out.println("Usage: GetProperty <property_name>");
        else {
            final String arg = args[0];
            // An unset property prints as "name = null".
            System.out.println(arg + " = " + System.getProperty(arg));
        }
        return null;
    }
}
