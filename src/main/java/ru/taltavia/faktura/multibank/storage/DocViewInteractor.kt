/*
 * Holds the document being viewed; once update has been called, get emits the latest document to
 * each new subscriber, then every later one.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.Document

class DocViewInteractor() : IDocViewInteractor {
    private val item: BehaviorSubject<Document> = BehaviorSubject.create()

    override fun get(): Observable<Document> = item

    override fun update(document: Document) {
        item.onNext(document)
    }
}
