/*
 * Hex formatting for logs: byte arrays are delegated to Array, and int arrays are written as
 * space-separated 8-digit words.
 */
package ru.ZalteVio.JCP.tools;

/**
 * Шестнадцатеричная запись массивов для журнала.
 */
public final class HexString {

    private HexString() {
    }

    public static String toHex(byte[] array) {
        return Array.toHexString(array);
    }

    public static String toHex(int[] array) {
        if (array == null)
            return "null";
        // Capacity is 9 characters per element: 8 hex digits plus a separator.
        StringBuilder sb = new StringBuilder(array.length * 9);
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                sb.append(' ');
            // %08X pads with zeros and shows negative values in two's complement: -1 prints as
            // FFFFFFFF.
            sb.append(String.format("%08X", array[i]));
        }
        return sb.toString();
    }
}
