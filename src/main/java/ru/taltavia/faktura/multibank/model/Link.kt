package ru.taltavia.faktura.multibank.model

/**
 * A link of the greeting page: its text and the address it opens.
 */
data class Link(val describe: String, val link: String)
