/*
 * Prints every system property as "key = value" to standard output, sorted by key through a
 * TreeMap. Runs as a privileged action that returns null.
 */
package ru.ZalteVio.JCP.Util;

import java.security.PrivilegedAction;
import java.util.Map;
import java.util.TreeMap;

/**
 * Печать всех системных свойств (утилита GetProperties).
 */
final class PrintAllPropertiesAction implements PrivilegedAction {

    public Object run() {
        Map sorted = new TreeMap(System.getProperties());
        for (Object key : sorted.keySet())
            System.out.println(key + " = " + sorted.get(key));
        return null;
    }
}
