/*
 * Koin builder for the logged interactor; its parameters go unused, and each invocation constructs
 * a new LoggedInteractor returned as the interface.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.ILoggedInteractor
import ru.taltavia.faktura.multibank.storage.LoggedInteractor

object LoggedInteractorFactory : (ParameterList) -> ILoggedInteractor {
    override fun invoke(p1: ParameterList): ILoggedInteractor = LoggedInteractor()
}
