/*
 * Contract for publishing a single DSSOperation, streaming it to observers and reading the current
 * one, which may be null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import ru.zaltevio.mydss.sdk.v2.DSSOperation

interface IDssOperationInteractor {
    fun update(dssOperation: DSSOperation)
    fun get(): Observable<DSSOperation>
    fun value(): DSSOperation?
}
