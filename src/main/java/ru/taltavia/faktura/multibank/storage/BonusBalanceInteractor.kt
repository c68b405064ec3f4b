/*
 * Holds the latest bonus balance; a subscriber to get receives the current value at once, if one
 * was set, and then each update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class BonusBalanceInteractor() : IBonusBalanceInteractor {
    private val item: BehaviorSubject<Double> = BehaviorSubject.create()

    override fun update(bonusBalance: Double) {
        item.onNext(bonusBalance)
    }

    override fun get(): Observable<Double> = item
}
