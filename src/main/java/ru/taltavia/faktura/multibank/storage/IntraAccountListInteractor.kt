/*
 * Caches the latest string list in a BehaviorSubject, so each subscriber to get first receives the
 * most recent list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class IntraAccountListInteractor : IIntraAccountListInteractor {

    private val list = BehaviorSubject.create<List<String>>()

    override fun update(intraAccountList: List<String>) = list.onNext(intraAccountList)

    override fun get(): Observable<List<String>> = list

}
