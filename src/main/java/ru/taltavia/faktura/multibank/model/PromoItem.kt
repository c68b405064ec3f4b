/*
 * An icon string, price and short name for one promo entry.
 */
package ru.taltavia.faktura.multibank.model

data class PromoItem(val icon: String, val price: Double, val shortName: String)
