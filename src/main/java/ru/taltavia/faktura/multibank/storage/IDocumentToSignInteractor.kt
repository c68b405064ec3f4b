/*
 * The document to sign: get observes it, while value returns it directly or null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.DocToSign

interface IDocumentToSignInteractor {
    fun update(document: DocToSign)
    fun get(): Observable<DocToSign>
    fun value(): DocToSign?
}
