/*
 * Holds the current document to sign; update broadcasts it, get replays the latest one to
 * subscribers, and value reads it directly, returning null before the first update.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import ru.taltavia.faktura.multibank.model.DocToSign

class DocumentToSignInteractor : IDocumentToSignInteractor {
    private val item: BehaviorSubject<DocToSign> = BehaviorSubject.create()

    override fun update(document: DocToSign) {
        item.onNext(document)
    }

    override fun get(): Observable<DocToSign> = item

    override fun value(): DocToSign? {
        return item.value
    }
}
