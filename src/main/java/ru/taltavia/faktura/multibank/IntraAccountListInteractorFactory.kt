/*
 * Singleton implementing the (ParameterList) -> T definition type, called by appBean30 in
 * Module.kt to produce IntraAccountListInteractor objects with its empty constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IIntraAccountListInteractor
import ru.taltavia.faktura.multibank.storage.IntraAccountListInteractor

/**
 * Ignores its parameters and builds a new IntraAccountListInteractor on each call.
 */
internal object IntraAccountListInteractorFactory : (ParameterList) -> IIntraAccountListInteractor {
    override fun invoke(p1: ParameterList): IIntraAccountListInteractor = IntraAccountListInteractor()
}
