/*
 * Documents to sign: get observes lists, and value returns one directly, declared non-null.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.DocToSign

interface IDocToSignListInteractor {
    fun update(documents: ArrayList<DocToSign>)
    fun get(): Observable<ArrayList<DocToSign>>
    fun value(): ArrayList<DocToSign>
}
