/*
 * A mutable address whose four text parts all default to null.
 */
package ru.taltavia.faktura.multibank.model

data class Address(var city: String? = null, var street: String? = null, var house: String? = null, var flat: String? = null)
