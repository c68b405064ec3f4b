/*
 * Intra account list as Strings: update takes a list, get observes lists.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IIntraAccountListInteractor {
    fun update(intraAccountList: List<String>)
    fun get(): Observable<List<String>>
}
