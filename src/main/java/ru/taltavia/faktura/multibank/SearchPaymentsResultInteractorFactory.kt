/*
 * Exposes creation of the payment search result interactor as a singleton function from a Koin
 * ParameterList, for use wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ISearchPaymentsResultInteractor
import ru.taltavia.faktura.multibank.storage.SearchPaymentsResultInteractor

/**
 * Ignores its parameters and builds a new SearchPaymentsResultInteractor on each call.
 */
internal object SearchPaymentsResultInteractorFactory : (ParameterList) -> ISearchPaymentsResultInteractor {
    /**
     * Nothing is cached here, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): ISearchPaymentsResultInteractor = SearchPaymentsResultInteractor()
}
