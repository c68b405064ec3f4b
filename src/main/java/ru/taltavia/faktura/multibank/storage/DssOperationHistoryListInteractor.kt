/*
 * Keeps the latest list of DSS operation history audit records and offers it both as a replaying
 * stream and as a direct read.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory

class DssOperationHistoryListInteractor : IDssOperationHistoryListInteractor {
    private var list: BehaviorSubject<ArrayList<DSSOperationsHistory.AuditRecord>> = BehaviorSubject.create()

    override fun update(records: ArrayList<DSSOperationsHistory.AuditRecord>) {
        list.onNext(records)
    }

    override fun get(): Observable<ArrayList<DSSOperationsHistory.AuditRecord>> = list

    /**
     * Returns a new empty list instead of null when no records have been pushed yet.
     */
    override fun value(): ArrayList<DSSOperationsHistory.AuditRecord> {
        return list.value ?: ArrayList()
    }
}
