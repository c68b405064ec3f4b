/*
 * Contract for storing a list of audit records and observing it, where value has a non-null return
 * type and must always yield a list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import java.util.ArrayList

import ru.zaltevio.mydss.sdk.v2.DSSOperationsHistory

interface IDssOperationHistoryListInteractor {
    fun update(records: ArrayList<DSSOperationsHistory.AuditRecord>)
    fun get(): Observable<ArrayList<DSSOperationsHistory.AuditRecord>>
    fun value(): ArrayList<DSSOperationsHistory.AuditRecord>
}
