/*
 * Forwards strings through a PublishSubject, so anything pushed before a subscriber attaches is
 * lost to that subscriber.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class IntraDefaultAccountIntreactor : IIntraDefaultAccountInteractor {

    private val item = PublishSubject.create<String>()

    override fun update(intraDefaultAccount: String) = item.onNext(intraDefaultAccount)

    override fun get(): Observable<String> = item

}
