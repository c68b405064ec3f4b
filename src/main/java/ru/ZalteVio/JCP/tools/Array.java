/*
 * Small static helpers for byte and string arrays: copying, zeroing, comparing, reversing, hex
 * output, and converting 32- and 64-bit numbers to and from little-endian bytes. The
 * byte-conversion methods are inverses of each other: toByteArray writes the least significant
 * byte first, and getInt/getLong read it back from the same position.
 */
package ru.ZalteVio.JCP.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Операции над массивами: сравнение, копирование, очистка, порядок байтов,
 * чтение целых в порядке little-endian.
 */
public final class Array {

    /**
     * Lookup table for hex digits: a 4-bit value (0–15) indexes one uppercase character, so output
     * is always uppercase.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Array() {
    }

    /** Убрать повторы, сохранив порядок первых вхождений. */
    public static String[] avoidRepeats(String[] src) {
        // Each new string is checked with List.contains against everything kept so far, so the
        // cost grows with the square of the length; null elements are compared correctly, but a
        // null src array throws NullPointerException. Example: {"a","b","a"} gives {"a","b"}.
        List<String> result = new ArrayList<String>();
        for (String s : src)
            if (!result.contains(s))
                result.add(s);
        return result.toArray(new String[result.size()]);
    }

    public static void clear(byte[] array) {
        // A null array is ignored rather than rejected, so callers can wipe sensitive buffers
        // without checking for null first.
        if (array != null)
            Arrays.fill(array, (byte) 0);
    }

    public static boolean compare(byte[] a, byte[] b) {
        // Two null arrays compare equal; a null and a non-null array do not.
        return Arrays.equals(a, b);
    }

    public static byte[] copy(byte[] src) {
        return src == null ? null : src.clone();
    }

    /** Беззнаковое 32-битное число в порядке little-endian со смещения offset. */
    public static long getInt(byte[] src, int offset) {
        // Masking with 0xFFL stops each byte from being sign-extended into the upper bits.
        // Example: bytes 01 00 00 80 give 0x80000001 = 2147483649, not a negative number. Four
        // bytes from offset must exist.
        return (src[offset] & 0xFFL)
            | (src[offset + 1] & 0xFFL) << 8
            | (src[offset + 2] & 0xFFL) << 16
            | (src[offset + 3] & 0xFFL) << 24;
    }

    /** 64-битное число в порядке little-endian со смещения offset. */
    public static long getLong(byte[] src, int offset) {
        // The low half is read from offset and the high half from offset + 4. getInt already
        // returns a non-negative long, so the shift by 32 places the high word without sign spill.
        return getInt(src, offset) | getInt(src, offset + 4) << 32;
    }

    /** Обратить порядок байтов на месте. */
    public static void invByteOrder(byte[] array) {
        // Two indices move toward each other and swap until they meet; the middle byte of an
        // odd-length array stays in place, and an empty array is left unchanged.
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            byte t = array[i];
            array[i] = array[j];
            array[j] = t;
        }
    }

    /** 32-битное число в порядке little-endian. */
    public static byte[] toByteArray(int value) {
        // Example: 0x01020304 becomes {04, 03, 02, 01}. The casts keep only the low 8 bits of each
        // shifted value.
        return new byte[] {(byte) value, (byte) (value >>> 8),
            (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** 64-битное число в порядке little-endian. */
    public static byte[] toByteArray(long value) {
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++)
            r[i] = (byte) (value >>> (8 * i));
        return r;
    }

    public static String toHexString(byte[] array) {
        // A null array gives the four-character text "null" instead of an exception, which suits
        // log output.
        if (array == null)
            return "null";
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array)
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return sb.toString();
    }
}
