/*
 * SearchPaymentsResult stream: besides update and get, complete and recreate take no arguments and
 * return nothing.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.SearchPaymentsResult

interface ISearchPaymentsResultInteractor {
    fun update(searchPaymentsResult: SearchPaymentsResult)
    fun get(): Observable<SearchPaymentsResult>
    fun complete()
    fun recreate()
}
