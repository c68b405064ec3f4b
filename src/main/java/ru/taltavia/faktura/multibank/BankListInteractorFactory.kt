/*
 * Koin builder that ignores its parameters and returns a new BankListInteractor on every call.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.BankListInteractor
import ru.taltavia.faktura.multibank.storage.IBankListInteractor

object BankListInteractorFactory : (ParameterList) -> IBankListInteractor {
    override fun invoke(p1: ParameterList) = BankListInteractor()
}
