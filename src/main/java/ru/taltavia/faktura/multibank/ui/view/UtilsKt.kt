/*
 * Masks a string by replacing digits with asterisks, keeping non-digit characters and whatever
 * sits in the last four positions.
 */
@file:JvmName("UtilsKt")

package ru.taltavia.faktura.multibank.ui.view

fun maskNumberExceptLastFourDigit(number: String): String {
    val symbols = CharArray(number.length)
    val end = symbols.size
    for (position in 0 until end) {
        // Example: "1234 5678" has length 9, so positions 5 to 8 are kept and the result is "****
        // 5678".
        if ((!number[position].isDigit()) || (position >= symbols.size - 4)) {
            symbols[position] = number[position]
        } else {
            symbols[position] = '*'
        }
    }
    return String(symbols)
}
