/*
 * Koin builder for the current screen tag interactor; every call ignores its parameters and
 * creates a new CurrentScreenTagInteractor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.CurrentScreenTagInteractor
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor

object CurrentScreenTagInteractorFactory : (ParameterList) -> ICurrentScreenTagInteractor {
    override fun invoke(p1: ParameterList) = CurrentScreenTagInteractor()
}
