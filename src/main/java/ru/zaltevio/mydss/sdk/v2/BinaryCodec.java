/*
 * Converts bytes to and from Base64 with Android's Base64 in NO_WRAP mode, and to and from hex
 * text, emitting lower case.
 */
package ru.zaltevio.mydss.sdk.v2;

final class BinaryCodec {
    protected static byte[] decodeBase64(final String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }

    protected static String toHex(final byte[] bytes) {
        return toHexString(bytes, false);
    }

    protected static String encodeBase64(final byte[] hash) {
        return (null == hash) ? null : android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP);
    }

    protected static byte[] fromHex(final String s) {
        // Null, empty or non-hex input gives null, since the pattern needs one or more hex digits.
        if (s == null || !s.matches("[0-9a-fA-F]+")) {
            return null;
        }
        final int len = s.length();
        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Two characters make one byte, high digit first: "a3" gives (10 << 4) + 3 = 163,
            // stored as the byte -93.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    protected static String toHexString(final byte[] bytes, final boolean isUpper) {
        if (null == bytes) {
            return null;
        }
        final int len = bytes.length;
        final char[] hexChars = new char[len * 2];
        for (int i = 0; i < len; ++i) {
            // Masking lifts -93 back to 163, so 163 >>> 4 = 10 picks 'a' and 163 & 0xF = 3 picks
            // '3'.
            final int apprByte = bytes[i] & 0xFF;
            hexChars[i * 2    ] = HEX_DIGITS[apprByte >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[apprByte & 0xF];
        }
        return new String(hexChars);
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
