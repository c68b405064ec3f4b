/*
 * Holds the latest PromoItem in a BehaviorSubject that replays its last value to new subscribers.
 * value reads it synchronously and is null before the first update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.PromoItem

internal class PromoItemInteractor : IPromoItemInteractor {
    private val item: BehaviorSubject<PromoItem> = BehaviorSubject.create()
    override fun update(promoItem: PromoItem) = item.onNext(promoItem)
    override fun get(): Observable<PromoItem> = item
    override fun value(): PromoItem? = item.value
}
