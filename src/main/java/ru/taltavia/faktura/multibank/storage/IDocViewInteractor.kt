/*
 * Contract for the viewed Document: update takes one, get observes them.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.Document

interface IDocViewInteractor {
    fun get(): Observable<Document>
    fun update(document: Document)
}
