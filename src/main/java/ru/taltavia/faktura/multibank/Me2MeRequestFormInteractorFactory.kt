/*
 * Singleton implementing Koin's definition function type, called by appBean42 in Module.kt to
 * produce IMe2MeRequestFormInteractor beans from Me2MeRequestFormInteractor's empty constructor.
 */
package ru.taltavia.faktura.multibank

import org.koin.core.parameter.ParameterList

import ru.taltavia.faktura.multibank.storage.IMe2MeRequestFormInteractor
import ru.taltavia.faktura.multibank.storage.Me2MeRequestFormInteractor

/**
 * Ignores its parameters and builds a new Me2MeRequestFormInteractor on each call.
 */
internal object Me2MeRequestFormInteractorFactory : (ParameterList) -> IMe2MeRequestFormInteractor {
    override fun invoke(p1: ParameterList): IMe2MeRequestFormInteractor = Me2MeRequestFormInteractor()
}
