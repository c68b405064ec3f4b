/*
 * Contract for replacing and observing a list of DSSOperation items, where value has a non-null
 * return type and must always yield a list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

import java.util.ArrayList

import ru.zaltevio.mydss.sdk.v2.DSSOperation

interface IDssOperationListInteractor {
    fun update(operations: ArrayList<DSSOperation>)
    fun get(): Observable<ArrayList<DSSOperation>>
    fun value(): ArrayList<DSSOperation>
}
