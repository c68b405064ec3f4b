/*
 * Turns a hex string into bytes, two digits per byte with the high digit first.
 */
package ru.alrotia.ACSP.tools.common;

/**
 * Разбор шестнадцатеричных строк.
 */
public final class HexString {

    private HexString() {
    }

    /** Байты шестнадцатеричной строки (пробелы пропускаются). */
    public static byte[] decodeHexBytes(String hex) {
        // Whitespace is removed before the parity check, so "0A 1b" gives {0x0A, 0x1B} while "0A1"
        // is rejected.
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0)
            throw new IllegalArgumentException("Нечётная длина шестнадцатеричной строки");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, and that rejects the whole
            // string.
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Неверный символ в строке: " + hex);
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
