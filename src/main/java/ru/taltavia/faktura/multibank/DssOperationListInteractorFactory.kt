/*
 * Stateless function object, called through appBean37 in Module.kt, that serves
 * IDssOperationListInteractor requests with DssOperationListInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDssOperationListInteractor
import ru.taltavia.faktura.multibank.storage.DssOperationListInteractor

/**
 * Ignores its parameters and builds a new DssOperationListInteractor on each call.
 */
internal object DssOperationListInteractorFactory : (ParameterList) -> IDssOperationListInteractor {
    override fun invoke(p1: ParameterList): IDssOperationListInteractor = DssOperationListInteractor()
}
