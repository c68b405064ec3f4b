/*
 * Search results as a list of Overlap: update takes one, get observes lists.
 */
package ru.taltavia.faktura.multibank.storage

import io.reactivex.Observable
import ru.taltavia.faktura.multibank.model.Overlap

interface ISearchResultListInteractor {
    fun update(searchResults: List<Overlap>)
    fun get(): Observable<List<Overlap>>
}
