/*
 * Fps account list as Strings: update takes a list, get observes lists.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable

interface IFpsAccountListInteractor {
    fun update(fpsAccountList: List<String>)
    fun get(): Observable<List<String>>
}
