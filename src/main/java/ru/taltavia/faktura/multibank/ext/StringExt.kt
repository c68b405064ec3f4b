/*
 * Pads a non-empty string with spaces on each side. For example, "ab" becomes " ab " with the
 * defaults, a count of zero or below adds no space, and null or empty input yields an empty
 * string.
 */
package ru.taltavia.faktura.multibank.ext

fun String?.setTextWithSpace(numLeftSpace: Int = 1, numRightSpce: Int = 1): String {
    fun spaceOf(num: Int): String {
        var space = ""
        for (i in 1..num) {
            space += " "
        }
        return space
    }

    return if (!this.isNullOrEmpty()) "${spaceOf(numLeftSpace)}${this}${spaceOf(numRightSpce)}" else ""
}
