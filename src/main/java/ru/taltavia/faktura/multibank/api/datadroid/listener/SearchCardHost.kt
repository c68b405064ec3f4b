/*
 * The host supplies accountNumber and panTail, both of which may be null, and gets the card back,
 * or null, through endSearchCard.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import ru.taltavia.faktura.multibank.model.Card

/**
 * A screen that looks for a card of the client by its account number and the last digits of its
 * number (or, with SearchCardInAccountsListener.WITHOUT_DATA, for the card to change the PIN of).
 */
interface SearchCardHost {
    val accountNumber: String?
    val panTail: String?

    fun endSearchCard(card: Card?)
}
