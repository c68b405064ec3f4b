/*
 * Packs and unpacks fields of an int key-flags word with pure bit arithmetic: a two-bit access
 * mode and single boolean bits. Every setter returns a new word and leaves its argument untouched,
 * so callers must store the result.
 */
package ru.zaltevio.mydss.sdk.v2;

/**
 * Флаги ключа: биты 0-4 и 7-9 — признаки, биты 5-6 — политика пароля (0-3).
 */
class KeyFlags {

    private static final int ACCESS_MODE_SHIFT = 5;
    /**
     * Mask 0x60, covering bits 5 and 6.
     */
    private static final int ACCESS_MODE_MASK = 0x3 << ACCESS_MODE_SHIFT;

    static int getAccessMode(int flags) {
        // Example: flags 0x45 gives (0x45 & 0x60) >> 5 = 0x40 >> 5 = 2.
        return (flags & ACCESS_MODE_MASK) >> ACCESS_MODE_SHIFT;
    }

    static int setAccessMode(int flags, int value) {
        // Only the low two bits of value survive, and all other bits of flags keep their state;
        // value 5 becomes (0xA0 & 0x60), stored as 1.
        return (flags & ~ACCESS_MODE_MASK) | ((value << ACCESS_MODE_SHIFT) & ACCESS_MODE_MASK);
    }

    private static boolean isBit(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    private static int setBit(int flags, int bit, boolean value) {
        // Touches only the named bit; for example, setBit(0x01, 3, true) = 0x09 and setBit(0x09,
        // 0, false) = 0x08.
        return value ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    /**
     * Bits 5 and 6 have no single-bit accessors because they carry the access mode.
     */
    static boolean isFlagBit0(int flags) {
        return isBit(flags, 0);
    }

    static int setFlagBit0(int flags, boolean value) {
        return setBit(flags, 0, value);
    }

    static boolean isFlagBit1(int flags) {
        return isBit(flags, 1);
    }

    static int setFlagBit1(int flags, boolean value) {
        return setBit(flags, 1, value);
    }

    static boolean isFlagBit2(int flags) {
        return isBit(flags, 2);
    }

    static int setFlagBit2(int flags, boolean value) {
        return setBit(flags, 2, value);
    }

    static boolean isFlagBit3(int flags) {
        return isBit(flags, 3);
    }

    static int setFlagBit3(int flags, boolean value) {
        return setBit(flags, 3, value);
    }

    static boolean isFlagBit4(int flags) {
        return isBit(flags, 4);
    }

    static int setFlagBit4(int flags, boolean value) {
        return setBit(flags, 4, value);
    }

    static boolean isFlagBit7(int flags) {
        return isBit(flags, 7);
    }

    static int setFlagBit7(int flags, boolean value) {
        return setBit(flags, 7, value);
    }

    static boolean isFlagBit8(int flags) {
        return isBit(flags, 8);
    }

    static int setFlagBit8(int flags, boolean value) {
        return setBit(flags, 8, value);
    }

    static boolean isFlagBit9(int flags) {
        return isBit(flags, 9);
    }

    static int setFlagBit9(int flags, boolean value) {
        return setBit(flags, 9, value);
    }
}
