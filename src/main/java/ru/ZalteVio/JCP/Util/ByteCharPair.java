/*
 * Holds a byte value together with the character that denotes it.
 */
package ru.ZalteVio.JCP.Util;

/** Пара: значение, символьное обозначение.
 */
class ByteCharPair {
    byte byteValue;
    char charValue;

    ByteCharPair(int value_, char c) {
        // Only the low eight bits are kept, so 0x1FF is stored as (byte) -1.
        byteValue = (byte) (value_ & 0xFF);
        charValue = c;
    }

    byte getByteValue() {
        return byteValue;
    }

    char getCharValue() {
        return charValue;
    }

}
