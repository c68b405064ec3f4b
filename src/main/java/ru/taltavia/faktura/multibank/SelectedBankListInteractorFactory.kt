/*
 * Exposes creation of the selected bank list interactor as a singleton function from a Koin
 * ParameterList, for use wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ISelectedBankListInteractor
import ru.taltavia.faktura.multibank.storage.SelectedBankListInteractor

/**
 * Ignores its parameters and builds a new SelectedBankListInteractor on each call.
 */
internal object SelectedBankListInteractorFactory : (ParameterList) -> ISelectedBankListInteractor {
    /**
     * Nothing is cached, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): ISelectedBankListInteractor = SelectedBankListInteractor()
}
