/*
 * Emits a Unit signal through a BehaviorSubject, so a subscriber arriving after update still
 * receives the last signal.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kotlin.Unit

class GetMyFinancesPageInteractor : IGetMyFinancesPageInteractor {
    private val item = BehaviorSubject.create<Unit>()

    override fun update() = item.onNext(Unit)

    override fun get(): Observable<Unit> = item
}
