/*
 * Stateless function object, called through appBean38 in Module.kt, that gives each
 * IDssOperationHistoryListInteractor request a DssOperationHistoryListInteractor made with its
 * no-argument constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IDssOperationHistoryListInteractor
import ru.taltavia.faktura.multibank.storage.DssOperationHistoryListInteractor

/**
 * Ignores its parameters and builds a new DssOperationHistoryListInteractor on each call.
 */
internal object DssOperationHistoryListInteractorFactory : (ParameterList) -> IDssOperationHistoryListInteractor {
    override fun invoke(p1: ParameterList): IDssOperationHistoryListInteractor = DssOperationHistoryListInteractor()
}
