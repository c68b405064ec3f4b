/*
 * Holds an object identifier as integer arcs, built from an int array or a dotted string and
 * rendered back as dotted text. Equality and hashing go by the arcs.
 */
package ru.ZalteVio.JCP.params;

import java.util.Arrays;

/**
 * Идентификатор объекта (OID) в виде массива чисел.
 */
public final class OID {

    public final int[] value;

    public OID(int[] value) {
        // Copying the argument means the caller's later edits to its array do not reach this OID.
        this.value = value.clone();
    }

    public OID(String dotted) {
        // Surrounding whitespace is trimmed, so "1.2.643" gives {1, 2, 643}. A non-numeric or
        // empty part, or one above Integer.MAX_VALUE, throws NumberFormatException.
        String[] parts = dotted.trim().split("\\.");
        value = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            value[i] = Integer.parseInt(parts[i]);
    }

    /** Строка OID в ASCII с завершающим нулём (для функций CSP). */
    public byte[] toByteZ() {
        byte[] s = toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        // copyOf pads with one zero byte, so OID 1.2 becomes the four bytes '1', '.', '2', 0.
        return Arrays.copyOf(s, s.length + 1);
    }

    /** Равен другому OID или его строковой записи. */
    public boolean equals(Object o) {
        // A String matches only when it equals the dotted form exactly, so "1.2.643" matches but "
        // 1.2.643" does not.
        if (o instanceof String)
            return toString().equals(o);
        return o instanceof OID && Arrays.equals(value, ((OID) o).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i > 0)
                sb.append('.');
            sb.append(value[i]);
        }
        return sb.toString();
    }
}
