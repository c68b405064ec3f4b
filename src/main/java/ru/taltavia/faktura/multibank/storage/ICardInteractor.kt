/*
 * Contract for a Card: update takes one, get gives an Observable of cards.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.Card

interface ICardInteractor {
    fun update(card: Card)
    fun get(): Observable<Card>
}
