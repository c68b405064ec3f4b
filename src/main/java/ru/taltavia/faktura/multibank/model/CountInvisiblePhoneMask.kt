/*
 * Drives a formatted phone input. Each step ties a text position to its allowed characters and to
 * the separator inserted there, and the companion lookups pick a step for a given count or
 * position.
 */
package ru.taltavia.faktura.multibank.model

// Steps of the phone input mask: character position, allowed characters and the separator placed there.
enum class CountInvisiblePhoneMask(
        val position: Int,
        val validateSignArray: ArrayList<String>,
        val additionalSign: String,
        val mask: String = EMPTY_MASK
) {

    /**
     * The whole four-character prefix is inserted at position 0, so the next step starts at
     * position 4.
     */
    ZERRO(0, FOR_ZERO_SIGN_AVAILABLE, "+7 ("),
    ONE(4, FOR_ONE_SIGN_AVAILABLE, ""),
    TWO(5, ALL_SIGN_AVAILABLE, ""),
    THREE(6, ALL_SIGN_AVAILABLE, ""),
    FOUR(9, ALL_SIGN_AVAILABLE, ") "),
    FIVE(10, ALL_SIGN_AVAILABLE, ""),
    SIX(11, ALL_SIGN_AVAILABLE, ""),
    SEVEN(13, ALL_SIGN_AVAILABLE, "-"),
    EIGHT(14, ALL_SIGN_AVAILABLE, ""),
    NINE(16, ALL_SIGN_AVAILABLE, "-"),
    TEN(17, ALL_SIGN_AVAILABLE, ""),
    NOTHING(0, EMPTY_SIGN_AVAILABLE, "");

    /**
     * Only the last character of a multi-character separator is returned, e.g. a space for ") ",
     * or EMPTY_MASK when there is no separator.
     */
    val lastAdditionalChar: String
        get() = if (additionalSign.isNotEmpty()) additionalSign.last().toString() else EMPTY_MASK

    companion object {

        /**
         * Returns the first step whose position is at least count, which relies on the ascending
         * declaration order. For example, count 7 skips THREE at 6 and returns FOUR at 9, and any
         * count above 17 returns NOTHING.
         */
        fun getNextSign(count: Int): CountInvisiblePhoneMask {
            values().forEach {
                val position = it.position
                if (count <= position) {
                    return it
                }
            }
            return NOTHING
        }

        /**
         * Only exact matches count. Position 0 returns ZERRO, not NOTHING, because ZERRO is
         * declared first.
         */
        fun getSignForPosition(position: Int): CountInvisiblePhoneMask {
            values().forEach {
                if (position == it.position) {
                    return it
                }
            }
            return NOTHING
        }

        /**
         * 17 + 1 = 18, the full length of "+7 (XXX) XXX-XX-XX".
         */
        fun getMaxLenght(): Int {
            return TEN.position + 1
        }
    }
}
