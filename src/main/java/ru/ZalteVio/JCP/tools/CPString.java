/*
 * Turns a String into a char array, passing null through unchanged.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Преобразование строк (паролей) в массивы символов.
 */
public final class CPString {

    private CPString() {
    }

    /** Символы строки, или null для null. */
    public static char[] getArray(String s) {
        return s == null ? null : s.toCharArray();
    }
}
