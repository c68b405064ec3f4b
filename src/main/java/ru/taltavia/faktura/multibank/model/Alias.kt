/*
 * A plain holder for phone, card list, active card and agreement data.
 */
package ru.taltavia.faktura.multibank.model

data class Alias(
    val infoBlock: InfoBlock?,
    val phone: String?,
    val listCard: ArrayList<String>,
    val activeCard: String?,
    val agreement: String?
)
