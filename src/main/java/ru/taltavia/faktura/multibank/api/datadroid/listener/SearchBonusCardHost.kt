/*
 * Implemented by a screen to receive a bonus card search result, and endSearchCard accepts null
 * for the card.
 */
package ru.taltavia.faktura.multibank.api.datadroid.listener

import ru.taltavia.faktura.multibank.model.Card

/**
 * A screen that looks for the card of the client that takes part in the bonus programme.
 */
interface SearchBonusCardHost {
    fun endSearchCard(card: Card?)
}
