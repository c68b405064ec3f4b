/*
 * Immutable record of one subscription's details: amount, date, UIN, type name and subscription
 * id.
 */
package ru.taltavia.faktura.multibank.model

data class SubscriptionNotes(val fio: String,
                             val subscriptionTypeName: String,
                             val uin: String,
                             val amount: Double,
                             val date: Long,
                             val name: String,
                             val subscriptionId: Long)
