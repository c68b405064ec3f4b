/*
 * Selected bank name as a String: update takes it, get observes it.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface ISelectedBankNameInteractor {
    fun update(selectedBankName: String)
    fun get(): Observable<String>
}
