/*
 * Koin builder for the Fps account list interactor; the parameters are unused, and every
 * invocation constructs a separate FpsAccountListInteractor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.FpsAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IFpsAccountListInteractor

object FpsAccountListInteractorFactory : (ParameterList) -> IFpsAccountListInteractor {
    override fun invoke(p1: ParameterList) = FpsAccountListInteractor()
}
