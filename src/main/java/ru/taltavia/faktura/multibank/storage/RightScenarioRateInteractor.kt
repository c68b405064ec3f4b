/*
 * Holds the latest right-scenario flag in a BehaviorSubject. Each subscriber to get receives the
 * current flag and then every later update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class RightScenarioRateInteractor : IRightScenarioRateInteractor {
    private val item: BehaviorSubject<Boolean> = BehaviorSubject.create()
    override fun get(): Observable<Boolean> = item
    override fun update(isRightScenario: Boolean) = item.onNext(isRightScenario)
}
