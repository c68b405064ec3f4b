/*
 * Maps i to a length: 6 to 9 give 4, 10 gives 5, and any other value gives 1 when z is true, else
 * 32.
 */
package ru.zaltevio.mydss.sdk.v2;

class HmacKeyLength {
    protected static int getKeyLength(int i, boolean z) {
        switch (i) {
            case 6:
            case 7:
            case 8:
            case 9:
                return 4;
            case 10:
                return 5;
            default:
                return z ? 1 : 32;
        }
    }
}
