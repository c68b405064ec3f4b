/*
 * Holds the current DSS operation; get replays the latest one to subscribers, while value reads it
 * directly and returns null until update has been called.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.zaltevio.mydss.sdk.v2.DSSOperation

class DssOperationInteractor : IDssOperationInteractor {

    private val item: BehaviorSubject<DSSOperation> = BehaviorSubject.create()

    override fun update(dssOperation: DSSOperation) {
        item.onNext(dssOperation)
    }

    override fun get(): Observable<DSSOperation> = item

    override fun value(): DSSOperation? {
        return item.value
    }
}
