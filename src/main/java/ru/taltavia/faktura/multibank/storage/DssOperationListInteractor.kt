/*
 * Keeps the latest list of DSS operations for subscribers of get, replaying it when they
 * subscribe.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.zaltevio.mydss.sdk.v2.DSSOperation

class DssOperationListInteractor : IDssOperationListInteractor {
    private var list: BehaviorSubject<ArrayList<DSSOperation>> = BehaviorSubject.create()

    override fun update(operations: ArrayList<DSSOperation>) {
        list.onNext(operations)
    }

    override fun get(): Observable<ArrayList<DSSOperation>> = list

    /**
     * Gives an empty list rather than null before the first update, so callers can iterate without
     * a null check.
     */
    override fun value(): ArrayList<DSSOperation> {
        return list.value ?: ArrayList()
    }
}
