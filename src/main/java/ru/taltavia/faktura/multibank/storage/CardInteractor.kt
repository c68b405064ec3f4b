/*
 * Keeps the current card; a subscriber to get receives nothing until the first update, then the
 * latest card and every later one.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.Card

class CardInteractor() : ICardInteractor {
    private val item: BehaviorSubject<Card> = BehaviorSubject.create()

    override fun update(card: Card) {
        item.onNext(card)
    }

    override fun get(): Observable<Card> = item
}
