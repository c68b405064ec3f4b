/*
 * Holds the latest RevokeInfo in a BehaviorSubject. update pushes a value to all subscribers, and
 * late subscribers receive the most recent value.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.RevokeInfo

internal class RevokeInfoInteractor : IRevokeInfoInteractor {
    private val item: BehaviorSubject<RevokeInfo> = BehaviorSubject.create()
    override fun get(): Observable<RevokeInfo> = item
    override fun update(revokeInfo: RevokeInfo) = item.onNext(revokeInfo)
}
