/*
 * Singleton implementing the (ParameterList) -> T definition type, called by appBean29 in
 * Module.kt to build IntraDefaultAccountIntreactor objects typed as
 * IIntraDefaultAccountInteractor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IIntraDefaultAccountInteractor
import ru.taltavia.faktura.multibank.storage.IntraDefaultAccountIntreactor

/**
 * Ignores its parameters and builds a new IntraDefaultAccountIntreactor on each call.
 */
internal object IntraDefaultAccountIntreactorFactory : (ParameterList) -> IIntraDefaultAccountInteractor {
    override fun invoke(p1: ParameterList): IIntraDefaultAccountInteractor = IntraDefaultAccountIntreactor()
}
