/*
 * An immutable record with a name, an optional amount, a Currency, a title and a type code.
 */
package ru.taltavia.faktura.multibank.model

data class CardLoanInfo(val name: String, val value: Double?, val currency: Currency, val title: String?, val textValue: String? = null, val codeType: Int)
