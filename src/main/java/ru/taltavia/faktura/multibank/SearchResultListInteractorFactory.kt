/*
 * Supplies Koin with a new SearchResultListInteractor on every call; the parameter list is
 * ignored, and the object keeps no state.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ISearchResultListInteractor
import ru.taltavia.faktura.multibank.storage.SearchResultListInteractor

object SearchResultListInteractorFactory : (ParameterList) -> ISearchResultListInteractor {
    override fun invoke(p1: ParameterList) = SearchResultListInteractor()
}
