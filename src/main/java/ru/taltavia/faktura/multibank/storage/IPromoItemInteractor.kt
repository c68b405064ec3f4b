/*
 * Contract for pushing and observing a PromoItem and reading the current one, which may be null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import ru.taltavia.faktura.multibank.model.PromoItem

interface IPromoItemInteractor {
    fun update(promoItem: PromoItem)
    fun get(): Observable<PromoItem>
    fun value(): PromoItem?
}
