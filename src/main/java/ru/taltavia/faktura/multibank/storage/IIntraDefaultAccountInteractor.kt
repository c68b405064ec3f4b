/*
 * Intra default account as a String: update takes it, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IIntraDefaultAccountInteractor {
    fun update(intraDefaultAccount: String)
    fun get(): Observable<String>
}
