/*
 * Stores the most recent BonusTotal pushed through update and replays it to anyone subscribing to
 * get, followed by all later totals.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.BonusTotal

class BonusTotalInteractor() : IBonusTotalInteractor {
    private val item: BehaviorSubject<BonusTotal> = BehaviorSubject.create()

    override fun update(bonusTotal: BonusTotal) {
        item.onNext(bonusTotal)
    }

    override fun get(): Observable<BonusTotal> = item
}
