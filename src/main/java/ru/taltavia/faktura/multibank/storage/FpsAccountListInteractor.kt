/*
 * Holds the latest string list in a BehaviorSubject, so each new subscriber to get first receives
 * the most recent list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class FpsAccountListInteractor : IFpsAccountListInteractor {

    private val list = BehaviorSubject.create<List<String>>()

    override fun update(fpsAccountList: List<String>) = list.onNext(fpsAccountList)

    override fun get(): Observable<List<String>> = list

}
