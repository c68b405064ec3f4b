/*
 * Holds the latest flag for whether revoking is allowed; get emits the current flag to new
 * subscribers, then each change.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CanRevokeInteractor() : ICanRevokeInteractor {
    private val item: BehaviorSubject<Boolean> = BehaviorSubject.create()

    override fun update(canRevoke: Boolean) {
        item.onNext(canRevoke)
    }

    override fun get(): Observable<Boolean> = item
}
