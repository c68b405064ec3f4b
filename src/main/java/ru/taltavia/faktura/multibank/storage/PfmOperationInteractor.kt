/*
 * Keeps the latest PfmOperation in a BehaviorSubject: update publishes it and get returns the
 * stream, which replays the newest operation to each new subscriber.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import ru.taltavia.faktura.multibank.model.PfmOperation

class PfmOperationInteractor : IPfmOperationInteractor {

    private val item: BehaviorSubject<PfmOperation> = BehaviorSubject.create()

    override fun update(operation: PfmOperation) {
        item.onNext(operation)
    }

    override fun get(): Observable<PfmOperation> {
        return item
    }
}
