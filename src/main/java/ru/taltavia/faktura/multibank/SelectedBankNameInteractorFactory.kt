/*
 * Exposes creation of the selected bank name interactor as a singleton function from a Koin
 * ParameterList, for use wherever such a factory function is expected.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ISelectedBankNameInteractor
import ru.taltavia.faktura.multibank.storage.SelectedBankNameInteractor

/**
 * Ignores its parameters and builds a new SelectedBankNameInteractor on each call.
 */
internal object SelectedBankNameInteractorFactory : (ParameterList) -> ISelectedBankNameInteractor {
    /**
     * Nothing is cached, so two calls return two distinct objects.
     */
    override fun invoke(p1: ParameterList): ISelectedBankNameInteractor = SelectedBankNameInteractor()
}
