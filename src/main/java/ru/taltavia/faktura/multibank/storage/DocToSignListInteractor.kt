/*
 * Holds the current list of documents to sign as a replaying stream, and value gives a direct read
 * of the latest list.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.DocToSign

class DocToSignListInteractor : IDocToSignListInteractor {
    private var list: BehaviorSubject<ArrayList<DocToSign>> = BehaviorSubject.create()

    override fun update(documents: ArrayList<DocToSign>) {
        list.onNext(documents)
    }

    override fun get(): Observable<ArrayList<DocToSign>> = list

    /**
     * Falls back to a new empty list before the first update, so callers never receive null.
     */
    override fun value(): ArrayList<DocToSign> {
        return list.value ?: ArrayList()
    }
}
