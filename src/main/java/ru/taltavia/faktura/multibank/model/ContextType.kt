/*
 * Three operation contexts: card replenish, currency exchange and exchange via partner.
 */
package ru.taltavia.faktura.multibank.model

enum class ContextType {
    CARD_REPLENISH,
    CURRENCY_EXCHANGE,
    EXCHANGE_VIA_PARTNER
}
