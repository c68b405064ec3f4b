/*
 * Stateless function object, called through appBean36 in Module.kt, that serves
 * IDssOperationInteractor requests with DssOperationInteractor's no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDssOperationInteractor
import ru.taltavia.faktura.multibank.storage.DssOperationInteractor

/**
 * Ignores its parameters and builds a new DssOperationInteractor on each call.
 */
internal object DssOperationInteractorFactory : (ParameterList) -> IDssOperationInteractor {
    override fun invoke(p1: ParameterList): IDssOperationInteractor = DssOperationInteractor()
}
